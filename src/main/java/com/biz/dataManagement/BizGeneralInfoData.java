/*
 * A mutable holder for one business record's profile, contact, address and settings values, plus
 * the navigation position last set by callers (level, module, parent, record id, view type,
 * language). Every method reads or writes exactly one field, with no validation, conversion or
 * cross-field checks, so callers must keep related values consistent themselves. The two variation
 * matrices are created with each instance, while every other reference field starts as null.
 * Fields have package access, so classes in the same package can read or change them without the
 * accessors, and nothing here synchronizes access between threads.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

public class BizGeneralInfoData {
	
	/**
	 * The main and temp matrices are built when the object is constructed, so their getters return
	 * a non-null object until a setter stores null; each instance gets its own separate pair.
	 */
	VariationMatrixObject currentMainMatrix = new VariationMatrixObject();
	VariationMatrixObject currentTempMatrix = new VariationMatrixObject();
	
	/**
	 * Returns the stored object itself, not a copy, so any change a caller makes to it is seen by
	 * everyone else holding this instance.
	 */
	public VariationMatrixObject getCurrentMainMatrix() {
		return currentMainMatrix;
	}

	/**
	 * Stores the given reference as it is, with no null check; passing null makes the getter
	 * return null from then on.
	 */
	public void setCurrentMainMatrix(VariationMatrixObject currentMainMatrix) {
		this.currentMainMatrix = currentMainMatrix;
	}
	
	public VariationMatrixObject getCurrentTempMatrix() {
		return currentTempMatrix;
	}

	/**
	 * Replaces only the temp matrix; the main matrix is left unchanged, so moving values between
	 * them is up to the caller.
	 */
	public void setCurrentTempMatrix(VariationMatrixObject currentTempMatrix) {
		this.currentTempMatrix = currentTempMatrix;
	}

	/**
	 * Defaults to 0 and is not derived from or checked against any other field here.
	 */
	int biz_mod_count;	
	
	/**
	 * Identifier and contact fields are plain Strings that default to null; values such as the
	 * town, state and country ids are never parsed or checked for format.
	 */
	String biz_id;
	String biz_short_name;
	String biz_icon;
	String biz_info;
	String biz_logo;
	String biz_office_tele;
	String biz_email;
	String biz_addr_street;
	String biz_addr_no;
	String biz_addr_town_id;
	String biz_addr_state_id;
	String biz_addr_country_id;
	String biz_mobile_tele;
	String biz_category_id;
	String biz_sub_category_id;
	String biz_name;
	String biz_postal_code;
	String biz_website;
	String biz_contact;
	String biz_lang;
	String mainMenuViewType;
	String mainMenuNibName;
	String itunesId;
	/**
	 * Unlike the matrices, this list is not created up front, so it stays null until setInfoImages
	 * is called and callers must check before iterating.
	 */
	ArrayList<String> infoImages;
	String biz_main_menu;
	String currency;
	String currencySymbol;
	/**
	 * Kept as a String, so any arithmetic with it needs the caller to parse it first.
	 */
	String tax;
	/**
	 * The int fields default to 0, so a stored 0 cannot be told apart from a value that was never
	 * set.
	 */
	int biz_first_mod;
	int currentLevel;
	int currentMod;
	int currentParent;
	int currentCount;
	int currentRecId;
	String currentNib;
	String currentLang;
	String currentViewType;
	String currentModuleName;
	/**
	 * These ints accept any value, including negatives, and nothing here maps them to a fixed set
	 * of states.
	 */
	int flag;
	boolean isUpdating;
	int external;
	int paptap;
	int isAdmin;
	int mainBizId;
	/**
	 * The boolean flags all start false until set.
	 */
	boolean isActive;
	boolean loadedInitial;
	boolean loadedModulePics;
	boolean hasEcommerce;
	
	public int getBiz_mod_count() {
		return biz_mod_count;
	}
	public void setBiz_mod_count(int biz_mod_count) {
		this.biz_mod_count = biz_mod_count;
	}
	public String getBiz_id() {
		return biz_id;
	}
	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}
	public String getBiz_short_name() {
		return biz_short_name;
	}
	public void setBiz_short_name(String biz_short_name) {
		this.biz_short_name = biz_short_name;
	}
	public String getBiz_icon() {
		return biz_icon;
	}
	public void setBiz_icon(String biz_icon) {
		this.biz_icon = biz_icon;
	}
	public String getBiz_info() {
		return biz_info;
	}
	public void setBiz_info(String biz_info) {
		this.biz_info = biz_info;
	}
	public String getBiz_logo() {
		return biz_logo;
	}
	public void setBiz_logo(String biz_logo) {
		this.biz_logo = biz_logo;
	}
	public String getBiz_office_tele() {
		return biz_office_tele;
	}
	public void setBiz_office_tele(String biz_office_tele) {
		this.biz_office_tele = biz_office_tele;
	}
	public String getBiz_email() {
		return biz_email;
	}
	public void setBiz_email(String biz_email) {
		this.biz_email = biz_email;
	}
	public String getBiz_addr_street() {
		return biz_addr_street;
	}
	public void setBiz_addr_street(String biz_addr_street) {
		this.biz_addr_street = biz_addr_street;
	}
	public String getBiz_addr_no() {
		return biz_addr_no;
	}
	public void setBiz_addr_no(String biz_addr_no) {
		this.biz_addr_no = biz_addr_no;
	}
	public String getBiz_addr_town_id() {
		return biz_addr_town_id;
	}
	public void setBiz_addr_town_id(String biz_addr_town_id) {
		this.biz_addr_town_id = biz_addr_town_id;
	}
	public String getBiz_addr_state_id() {
		return biz_addr_state_id;
	}
	public void setBiz_addr_state_id(String biz_addr_state_id) {
		this.biz_addr_state_id = biz_addr_state_id;
	}
	public String getBiz_addr_country_id() {
		return biz_addr_country_id;
	}
	public void setBiz_addr_country_id(String biz_addr_country_id) {
		this.biz_addr_country_id = biz_addr_country_id;
	}
	public String getBiz_mobile_tele() {
		return biz_mobile_tele;
	}
	public void setBiz_mobile_tele(String biz_mobile_tele) {
		this.biz_mobile_tele = biz_mobile_tele;
	}
	public String getBiz_category_id() {
		return biz_category_id;
	}
	public void setBiz_category_id(String biz_category_id) {
		this.biz_category_id = biz_category_id;
	}
	public String getBiz_sub_category_id() {
		return biz_sub_category_id;
	}
	public void setBiz_sub_category_id(String biz_sub_category_id) {
		this.biz_sub_category_id = biz_sub_category_id;
	}
	public String getBiz_name() {
		return biz_name;
	}
	public void setBiz_name(String biz_name) {
		this.biz_name = biz_name;
	}
	public String getBiz_postal_code() {
		return biz_postal_code;
	}
	public void setBiz_postal_code(String biz_postal_code) {
		this.biz_postal_code = biz_postal_code;
	}
	public String getBiz_website() {
		return biz_website;
	}
	public void setBiz_website(String biz_website) {
		this.biz_website = biz_website;
	}
	public String getBiz_contact() {
		return biz_contact;
	}
	public void setBiz_contact(String biz_contact) {
		this.biz_contact = biz_contact;
	}
	public String getBiz_lang() {
		return biz_lang;
	}
	public void setBiz_lang(String biz_lang) {
		this.biz_lang = biz_lang;
	}
	public String getMainMenuViewType() {
		return mainMenuViewType;
	}
	public void setMainMenuViewType(String mainMenuViewType) {
		this.mainMenuViewType = mainMenuViewType;
	}
	public String getMainMenuNibName() {
		return mainMenuNibName;
	}
	public void setMainMenuNibName(String mainMenuNibName) {
		this.mainMenuNibName = mainMenuNibName;
	}
	public String getItunesId() {
		return itunesId;
	}
	public void setItunesId(String itunesId) {
		this.itunesId = itunesId;
	}
	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * object's list.
	 */
	public ArrayList<String> getInfoImages() {
		return infoImages;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes by the caller show up
	 * here; null is accepted.
	 */
	public void setInfoImages(ArrayList<String> infoImages) {
		this.infoImages = infoImages;
	}
	public String getBiz_main_menu() {
		return biz_main_menu;
	}
	public void setBiz_main_menu(String biz_main_menu) {
		this.biz_main_menu = biz_main_menu;
	}
	public int getBiz_first_mod() {
		return biz_first_mod;
	}
	public void setBiz_first_mod(int biz_first_mod) {
		this.biz_first_mod = biz_first_mod;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCurrencySymbol() {
		return currencySymbol;
	}
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	public String getTax() {
		return tax;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	public int getCurrentLevel() {
		return currentLevel;
	}
	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}
	public int getCurrentMod() {
		return currentMod;
	}
	public void setCurrentMod(int currentMod) {
		this.currentMod = currentMod;
	}
	public int getCurrentParent() {
		return currentParent;
	}
	public void setCurrentParent(int currentParent) {
		this.currentParent = currentParent;
	}
	public int getCurrentCount() {
		return currentCount;
	}
	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}
	public int getCurrentRecId() {
		return currentRecId;
	}
	public void setCurrentRecId(int currentRecId) {
		this.currentRecId = currentRecId;
	}
	public String getCurrentNib() {
		return currentNib;
	}
	public void setCurrentNib(String currentNib) {
		this.currentNib = currentNib;
	}
	public String getCurrentLang() {
		return currentLang;
	}
	public void setCurrentLang(String currentLang) {
		this.currentLang = currentLang;
	}
	public String getCurrentViewType() {
		return currentViewType;
	}
	public void setCurrentViewType(String currentViewType) {
		this.currentViewType = currentViewType;
	}
	public String getCurrentModuleName() {
		return currentModuleName;
	}
	public void setCurrentModuleName(String currentModuleName) {
		this.currentModuleName = currentModuleName;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * Under JavaBeans naming, this getter and setUpdating form a boolean property named
	 * "updating", even though the field is called isUpdating.
	 */
	public boolean isUpdating() {
		return isUpdating;
	}
	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}
	public int getExternal() {
		return external;
	}
	public void setExternal(int external) {
		this.external = external;
	}
	public int getPaptap() {
		return paptap;
	}
	public void setPaptap(int paptap) {
		this.paptap = paptap;
	}
	/**
	 * Despite the "is" prefix in its name, this returns the raw int as stored, not a boolean, so
	 * callers decide which values count as true.
	 */
	public int getIsAdmin() {
		return isAdmin;
	}
	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}
	public int getMainBizId() {
		return mainBizId;
	}
	public void setMainBizId(int mainBizId) {
		this.mainBizId = mainBizId;
	}
	/**
	 * Paired with setActive, this forms a bean property named "active" that is backed by the
	 * isActive field.
	 */
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	public boolean isLoadedInitial() {
		return loadedInitial;
	}
	/**
	 * Like the other flags, this is a plain assignment; nothing here resets it, so it stays true
	 * until a caller sets it back to false.
	 */
	public void setLoadedInitial(boolean loadedInitial) {
		this.loadedInitial = loadedInitial;
	}
	public boolean isLoadedModulePics() {
		return loadedModulePics;
	}
	public void setLoadedModulePics(boolean loadedModulePics) {
		this.loadedModulePics = loadedModulePics;
	}
	/**
	 * Paired with setHasEcommerce, this forms a bean property named "hasEcommerce"; it only
	 * reports the stored flag and checks nothing else.
	 */
	public boolean isHasEcommerce() {
		return hasEcommerce;
	}
	public void setHasEcommerce(boolean hasEcommerce) {
		this.hasEcommerce = hasEcommerce;
	}
	

}
