/*
 * Hosts a single container, R.id.mainLayout, that shows one fragment at a time. onCreate sets the
 * layout, clears fullscreen unless the isAppetize session value is 1, gets the SimpleFacebook
 * instance and adds the categories fragment. The public show and pop methods then replace the
 * container's fragment, and each one pushes a named back stack entry so that Back returns to the
 * previous fragment. onActivityResult forwards results to SimpleFacebook, which relies on onCreate
 * having set simpleFacebook first.
 */
package com.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.DalriNor.CreateAppCategoriesFragment;
import com.DalriNor.FacebookPagesListFragment;
import com.DalriNor.GoToAppFragment;
import com.DalriNor.ImportFragment;
import com.DalriNor.PublishAppFragment;
import com.DalriNor.SignUpFragment;
import com.paptap.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class MarketMain extends FragmentActivity
{
    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity alive; handleMessage only resolves that reference.
     */
    private static class facebookHandler extends Handler
    {
        private final WeakReference<MarketMain> myClassWeakReference;

        public facebookHandler(MarketMain myClassInstance)
        {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MarketMain myClass = myClassWeakReference.get();
        }
    }

	// Object and widgets
	private final facebookHandler handler = new facebookHandler(this);
	private SimpleFacebook simpleFacebook;

    // Fragment's data members
    public FragmentManager fragmentManager;
    /**
     * Holds the transaction begun and committed in onCreate; later fragment changes begin their
     * own transactions instead of reusing it.
     */
    public FragmentTransaction fragmentTransaction;
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the wall view
        setContentView(R.layout.market_main);

		// chaeck if appetize is shown
        if (!appHelpers.getSession("isAppetize",this).equals("1"))
        {
			    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

		// facebook login 
		simpleFacebook = SimpleFacebook.getInstance(this);

        // Add Fragment
        fragmentManager = this.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Add the categories fragment
        CreateAppCategoriesFragment categories = new CreateAppCategoriesFragment();
        fragmentTransaction.add(R.id.mainLayout, categories);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // unlike the plain commit used by the show methods.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showSignUpFragment()
    {
        // fragment
		Fragment f = fragmentManager.findFragmentByTag("signUpFragment");

        // Check if not exist in fragmentManager
        if(f==null)
        {
            SignUpFragment signUpFragment = new SignUpFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // setCustomAnimations must come before replace in the transaction to apply to it, and
            // the back stack name lets Back undo this replace.
            transaction.setCustomAnimations(R.anim.slide_in_left_animation, R.anim.slide_out_right_animation);
            transaction.addToBackStack("signUpFragment");
            transaction.replace(R.id.mainLayout, signUpFragment);
            // commit throws IllegalStateException if it is called after the activity has saved its
            // state.
            transaction.commit();
        }
    }

    /**
     * Follows the same steps as showSignUpFragment, with ImportFragment and the name
     * importFragment.
     */
    public void showImportFragment()
    {
        // fragment
        Fragment f = fragmentManager.findFragmentByTag("importFragment");

        // Check if not exist in fragmentManager
        if(f==null)
        {
            ImportFragment importFragment = new ImportFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left_animation, R.anim.slide_out_right_animation);
            transaction.addToBackStack("importFragment");
            transaction.replace(R.id.mainLayout, importFragment);
            transaction.commit();
        }
    }

	public void showFacebookPagesListFragment()
	{
		// fragment
		Fragment f = fragmentManager.findFragmentByTag("facebookPagesList");

		// Check if not exist in fragmentManager
		if (f == null)
		{
			FacebookPagesListFragment facebookPagesListFragment = new FacebookPagesListFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left_animation,
					R.anim.slide_out_right_animation);
			transaction.addToBackStack("facebookPagesList");
			transaction.replace(R.id.mainLayout, facebookPagesListFragment);
			transaction.commit();
		}
	}

	public void showPublishFragment()
	{
		// fragment
		Fragment f = fragmentManager.findFragmentByTag("publishFragment");

		// Check if not exist in fragmentManager
		if (f == null)
		{
			PublishAppFragment publishAppFragment = new PublishAppFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left_animation,
					R.anim.slide_out_right_animation);
			transaction.addToBackStack("publishFragment");
			transaction.replace(R.id.mainLayout, publishAppFragment);
			transaction.commit();
		}
	}

	/**
	 * Differs from showSignUpFragment only in its animations, which slide in from the right and
	 * out to the left, the reverse of the show methods.
	 */
	public void popToSignUpFragment()
	{
		// fragment
		Fragment f = fragmentManager.findFragmentByTag("signUpFragment");

		// Check if not exist in fragmentManager
		if (f == null)
		{
			SignUpFragment signUpFragment = new SignUpFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right_animation,
					R.anim.slide_out_left_animation);
			transaction.addToBackStack("signUpFragment");
			transaction.replace(R.id.mainLayout, signUpFragment);
			transaction.commit();
		}
	}

	public void showGoToMyAppFragment()
	{
		// fragment
		Fragment f = fragmentManager.findFragmentByTag("goToMyAppFragment");

		// Check if not exist in fragmentManager
		if (f == null)
		{
			GoToAppFragment goToAppFragment = new GoToAppFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left_animation,
					R.anim.slide_out_right_animation);
			transaction.addToBackStack("goToMyAppFragment");
			transaction.replace(R.id.mainLayout, goToAppFragment);
			transaction.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result is passed on to SimpleFacebook after the default handling, so the Facebook
		// SDK receives the login result.
		super.onActivityResult(requestCode, resultCode, data);

		// If FB just logged in
		simpleFacebook.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Public with a single View parameter, the form a layout onClick handler needs; it passes the
     * input method service and the clicked view's window token to appHelpers.closeKeyboard.
     */
    public void screen_Click(View view)
    {
        appHelpers.closeKeyboard(this.getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());
    }
}
