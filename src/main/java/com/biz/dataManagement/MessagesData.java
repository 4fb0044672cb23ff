package com.biz.dataManagement;

/**
 * One chat message of the personal zone. The text is kept as given (callers may already have
 * doubled its quotes for SQL); dir tells who sent it.
 */
public class MessagesData {

  private int messageID;
  private String messageTimeStamp;
  private String messageText;
  private String messageDir;
  private String messageCustID;
  private String messageCustPic;

  public MessagesData() {
  }

  public int getMessageID() {
    return messageID;
  }

  public void setMessageID(int messageID) {
    this.messageID = messageID;
  }

  public String getMessageTimeStamp() {
    return messageTimeStamp;
  }

  public void setMessageTimeStamp(String messageTimeStamp) {
    this.messageTimeStamp = messageTimeStamp;
  }

  public String getMessageText() {
    return messageText;
  }

  public void setMessageText(String messageText) {
    this.messageText = messageText;
  }

  public String getMessageDir() {
    return messageDir;
  }

  public void setMessageDir(String messageDir) {
    this.messageDir = messageDir;
  }

  public String getMessageCustID() {
    return messageCustID;
  }

  public void setMessageCustID(String messageCustID) {
    this.messageCustID = messageCustID;
  }

  public String getMessageCustPic() {
    return messageCustPic;
  }

  public void setMessageCustPic(String messageCustPic) {
    this.messageCustPic = messageCustPic;
  }

}
