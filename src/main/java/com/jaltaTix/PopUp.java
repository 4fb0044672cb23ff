package com.jaltaTix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;

/**
 * A push message shown as a pop-up over the business app (push types "6" and "7"). The extras
 * are those of the message's screen: md_parent (its external id or push id) and
 * biz_mod_mod_name (its text). It slides in from the bottom and slides out the same way.
 */
public class PopUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_popup);

        Bundle extras = getIntent().getExtras();
        String[] content = Info_Fragment.getPushContent(this, extras.getString("md_parent"), extras.getString("biz_mod_mod_name"));

        TextView popUpTitle = (TextView) findViewById(R.id.popUpTitle);
        popUpTitle.setText(Info_Fragment.unescape(content[0]));
        popUpTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView popUpBody = (TextView) findViewById(R.id.popUpBody);
        popUpBody.setText(Html.fromHtml(content[1]));
        popUpBody.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView popUpClose = (TextView) findViewById(R.id.popUpClose);
        popUpClose.setText(getResources().getString(R.string.menu_label_9));
        popUpClose.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        popUpClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse of the slide_in_up it opened with.
        overridePendingTransition(R.anim.stay, R.anim.bottom_down);
    }
}
