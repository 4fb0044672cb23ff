package com.jaltaTix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.PTLoyaltyObject;
import com.paptap.R;


/**
 * One loyalty or personal card of the personal zone (argument "card_data"): its image, header
 * and description, then the stamps collected (or "redeemed"), the reward, the disclaimer and the
 * card's code. Empty fields are left out.
 */
public class Loyalty_Info_Fragment extends extendBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        myInflater = inflater;
        mainLayout = inflater.inflate(R.layout.app_item_info, container, false);
        fillBundele();
        setMainLabel(biz_mod_mod_name);

        PTLoyaltyObject card = (PTLoyaltyObject) getArguments().getSerializable("card_data");
        Info_Fragment.fillItem(mainLayout, card.getHeader(), Info_Fragment.unescape(card.getDescription()));

        Info_Fragment.showImage(mainLayout, activity, card.getImage());

        // Collected over required stamps, e.g. "3/10 stamps", until the card is redeemed.
        String stamps = "1".equals(card.getCustomer_card_redeemed()) ? getResources().getString(R.string.redeemed)
                : String.format("%s/%s %s", card.getStamps(), card.getStamp_number(), getResources().getString(R.string.menu_label_386));
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_430), "loyalty".equals(card.getBenefit_type()) ? stamps : null);
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_431), card.getReward_number());
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_119), card.getDisclaimer());
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_123), card.getCustomer_card_code());

        ((extendLayouts) getActivity()).closePB();
        return mainLayout;
    }
}
