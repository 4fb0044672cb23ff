/*
 * Supplies a Gallery with one prebuilt ImageView per module, each showing a picture above a fading
 * mirrored copy of its lower half. The constructor fills every slot with a reflected placeholder
 * so that getView has views at once. setImg later loads each module's real picture, SVG or PNG,
 * and replaces the slot. createReflectedImages is the step both share: it draws the reflection,
 * sizes the view for the screen and stores it in mImages by index.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.HashMap;

public class CoverFlowAdapter extends BaseAdapter{
	private Activity 		activity;
	public myImageLoader imageLoader;
	// mImages contain transformed images
	private ImageView[] 	mImages;
	HashMap<String, Object> modList = new HashMap<String, Object>();
	
	public CoverFlowAdapter(Activity pActivity,HashMap<String, Object> pModList){
		activity = pActivity;
		modList = pModList;
		
		imageLoader = new myImageLoader(activity);
		
		// One slot per module; the length is fixed here, so indexes 0 to size-1 are the only
		// positions getView and setImg can fill.
		mImages = new ImageView[pModList.size()];
		
		// The placeholder is only read for its bitmap, so one view serves every iteration while
		// each slot still gets its own new ImageView.
		ImageView   moduleImage = new ImageView(activity);
		//set base image
		 moduleImage.setImageResource(R.drawable.blank_modul);
		
		//create each module
		for (int i = 0; i < pModList.size(); i++) {
		// create reflected image
		createReflectedImages(moduleImage,i);
		}
	}
	/**
	 * Builds a bitmap 1.5 times the source height and wraps it in a new ImageView stored at
	 * pImageIndex; the drawable must be a BitmapDrawable or the cast throws.
	 */
	private void createReflectedImages(ImageView pImageView,int pImageIndex) {
		final int reflectionGap = 0;
		
		// Get the image from imageView
		Bitmap originalImage = ((BitmapDrawable) pImageView.getDrawable()).getBitmap();
		
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		
		// pre-scales scaling input
		matrix.preScale(1, -1); //flip the image
		
		// Takes the lower half and flips it: for a 200-pixel-high source, rows 100 to 199 become a
		// 100-pixel reflection whose top row matches the source's bottom row.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,height / 2, width, height / 2, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint deafaultPaint = new Paint();
		// With reflectionGap 0 this rectangle has zero height; a positive gap would fill the space
		// between picture and reflection.
		canvas.drawRect(0, height, width,height + reflectionGap, deafaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		// fade the reflection from semi-transparent white to fully transparent
		LinearGradient shader = new LinearGradient(	0,
						originalImage.getHeight(), 
						0,
						bitmapWithReflection.getHeight() +reflectionGap,
						0x70ffffff,
						0x00ffffff, 
						Shader.TileMode.CLAMP);
		// DST_IN keeps what is already drawn and multiplies its alpha by the gradient's, so the
		// reflection fades from alpha 0x70 at its top to transparent; the white itself is never
		// painted.
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint 
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);
		ImageView imageView = new ImageView(activity);
		imageView.setImageBitmap(bitmapWithReflection);
		//set imageRatio
		int modWidth = 224;
		int modHeight;
		 
         //pick module size by screen density
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width in pixels per density, height 1.5 times width, e.g. DENSITY_XHIGH gives 420 by
        // 630.
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_XHIGH:
        	modWidth = 420;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            modWidth = 280;
            if(metrics.widthPixels>=800){
        		modWidth = 420;
        	}
            break;
        case DisplayMetrics.DENSITY_560:
        	modWidth = 700;
            break;
        case DisplayMetrics.DENSITY_XXXHIGH:
        	modWidth = 700;
            break;
        case DisplayMetrics.DENSITY_400:
        	modWidth = 644;
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
        	modWidth = 644;
            break;
        case DisplayMetrics.DENSITY_TV:
        	modWidth = 350;
            break;
        case DisplayMetrics.DENSITY_HIGH:
        	modWidth = 350;
            break;
        default:
        	// Any other density (420, 440 dpi...) takes the width of the listed density below it
        	int dpi = metrics.densityDpi;
        	// Example: 440 dpi is above 400 but not above 560, so it gets 644; 300 dpi lies
        	// between TV and XHIGH and gets 350; at or below DENSITY_MEDIUM the width stays 224.
        	modWidth = dpi > DisplayMetrics.DENSITY_560 ? 700 : dpi > DisplayMetrics.DENSITY_400 ? 644 : dpi > DisplayMetrics.DENSITY_XHIGH ? 420
        	        : dpi > DisplayMetrics.DENSITY_TV ? 350 : dpi > DisplayMetrics.DENSITY_MEDIUM ? 280 : modWidth;
            break;
        }
         modHeight = (int)(modWidth*1.5);
		Gallery.LayoutParams lp = new Gallery.LayoutParams(modWidth,modHeight);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImages[pImageIndex] = imageView;
	}
	@Override
	public int getCount() {
		return modList.size();
	}
	@Override
	public Object getItem(int position) {
		return mImages[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each position always returns its stored view, so replacing an
		// entry in mImages changes what the Gallery shows next.
		return mImages[position];
	}
	/**
	 * Halves the scale per step from the center: offset 0 gives 1, offset 1 or -1 gives 0.5,
	 * offset 2 gives 0.25.
	 */
	public float getScale(boolean focused, int offset) {    
		/* Formula: 1 / (2 ^ offset) */    
		 return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}
	//reload the module images
	public void setImg(){
		//set imageList
		for (int i = 0; i < modList.size(); i++) {
			int position = i;
			PTBizModData CurrMod;
		    // Modules are looked up by the loop index as a string, "0", "1" and so on, so the
		    // filtered module map must use the same positions as mImages.
		    CurrMod=(PTBizModData) BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(position));
			
		 	
		 	String biz_mod_mod_pic=CurrMod.getBiz_mod_pic().trim();
			  
		 	//decide about module picture format (png or svg)
	Bitmap moduleBitmap=null;
	ImageView moduleImage=new ImageView(activity);
	
	

	// A picture name containing "mod" selects the theme SVG, tinted with the theme's third color;
	// any other name loads a PNG from modimg, cached per business id.
	if(biz_mod_mod_pic.contains("mod")){
		//branding mod_pic_mod - svg format
		
		

		  String theme_name = BizInfo.BizProperty.themeObject.getBiz_theme_name();
		moduleBitmap=imageLoader.getModeSVG(String.format("%s/templates/%s/mod%s.svg",appHelpers.getSession("themeUrl",activity),theme_name,CurrMod.getBiz_mod_id()),CurrMod.getBiz_mod_id(),String.format("theme/%s", theme_name), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 33, 33, true);
	
	}else{
		//regular mod_pic - PNG format
		 moduleBitmap=imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/modimg/%s",appHelpers.getSession("paptapUrl",activity),biz_mod_mod_pic), biz_mod_mod_pic),String.format("modimg/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),100,100);
		  try {
			     // Also saves the PNG into the business folder; a failure is only printed and the
			     // bitmap already loaded is still used.
			     imageLoader.SaveImageFromUrl(appHelpers.returnImageURL(String.format("%s/modimg/%s",appHelpers.getSession("paptapUrl",activity),biz_mod_mod_pic), biz_mod_mod_pic),String.format("modimg/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));	
		     } catch (Exception e) {
			     e.printStackTrace();
		        	
		     }
	}
	
	
	 
	 try {
		 moduleImage.setImageBitmap(moduleBitmap);
		 // If this throws, the slot keeps its previous view; the error is logged only when it has
		 // a message.
		 createReflectedImages(moduleImage,position);
	         
	 } catch (Exception e) {
	     // Log exception
		 if (e.getMessage()!= null ) {
	         Log.e("error", e.getMessage());
		 }

	 }
	 // Tags whichever view the slot now holds, new or kept, with the trimmed module id.
	 mImages[position].setTag(CurrMod.getBiz_mod_id().trim());
			
			
		}
	}
}
