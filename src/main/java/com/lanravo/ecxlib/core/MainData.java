/*
 * Holds process-wide mutable state in static fields, shared by every class that reads them:
 * document size and scale, the current tool, color and pen size, mouse and delete positions, and
 * session values. None of the fields are synchronized. The helpers save and load the document size
 * and the pen-device status as strings in the private SharedPreferences file "perference". They
 * also read or write a single key in that file.
 */
package com.lanravo.ecxlib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanravo.ecxlib.data.ItemInfo;

public class MainData {
	public static ItemInfo fileitem;
	public static final int DEF_DOC_WIDTH=1700;
	public static final int DEF_DOC_HEIGHT=1080;
	public static int g_doc_width=DEF_DOC_WIDTH;
	public static int g_doc_height=DEF_DOC_HEIGHT;
	public static float g_scale=1.0f;
	public static boolean loginandexit=false;
	public static int exittype=0;
	public static int tooltype=9;
	/**
	 * The current drawing color; the swatch buttons compare against it to decide which one is
	 * selected.
	 */
	public static int g_color=Color.rgb(204, 0, 0);
	public static int g_fillcolor=0;
	public static int g_alpha=0;
	public static int g_linestyle=0;
	public static int g_pensize=3;
	public static Class nextactivity;
	public static String filename="";
	
	/**
	 * Field initializers run in order, so this captures g_color's initial value once and does not
	 * follow later changes.
	 */
	public static int CURVE_DEF_COLOR=MainData.g_color;
	public static int YGPEN_DEF_COLOR=Color.rgb(255, 255, 0);
	public static int LINE_DEF_COLOR=Color.rgb(0, 176, 240);
	public static int DLINE_DEF_COLOR=Color.rgb(153, 153, 153);
	
	public static int SCALEBOX_WID_LT=5;
	public static int SCALEBOX_WID_RB=15;
	public static float mousex;
	public static float mousey;
	public static float deletex;
	public static float deletey;
	public static char mousetype=0;
	public static final char DEFAULT_MOUSE_TYPE=0;
	public static final char MOUSE_DELETE=10;
	public static final char MOUSE_SCALEORMOVE=11;
	public static int loadtype=0;
	public static Bitmap pubbkimg;
	
	public static String sessionid;
	public static String parentid;
	public static String callbackurl; 
	public static String callbacktoken; 
	public static String loginurl; 
	public static long timelimite;
	public static boolean needtimecheck=false;
	public static boolean isbusy=false;
	public static String DEVICEID;
	public static int use_pen_device_status;
	
	/**
	 * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; e.g. 10.3
	 * dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
	 */
	public static int dip2px(float dpValue,Context context) {
         final float scale = context.getResources().getDisplayMetrics().density;
         return (int) (dpValue * scale + 0.5f);
	    }
	
	/**
	 * Values are stored as strings, so a stored value that is not an integer makes
	 * Integer.parseInt throw NumberFormatException; a missing key falls back to the defaults.
	 */
	public static void loadPrefrence(Context context){
		SharedPreferences pf=context.getSharedPreferences("perference", Context.MODE_PRIVATE);
		g_doc_width=Integer.parseInt(pf.getString("docWidth2", String.valueOf(DEF_DOC_WIDTH)));
		g_doc_height=Integer.parseInt(pf.getString("docHeight2", String.valueOf(DEF_DOC_HEIGHT)));
		
		// Zero or negative stored sizes are replaced by the defaults, so the document size stays
		// positive after loading.
		if(g_doc_width<=0){
			g_doc_width=DEF_DOC_WIDTH;
		}
		if(g_doc_height<=0){
			g_doc_height=DEF_DOC_HEIGHT;
		}
		use_pen_device_status=Integer.parseInt(pf.getString("use_pen_device", "0"));
	}
	
	public static String loadPrefrence(Context context,String key,String df){
		SharedPreferences pf=context.getSharedPreferences("perference", Context.MODE_PRIVATE);
		return pf.getString(key, df);
	}
	
	/**
	 * commit writes synchronously on the calling thread and replaces the three keys each time.
	 */
	public static void savePrefrence(Context context){
		SharedPreferences.Editor pe = context.getSharedPreferences("perference", Context.MODE_PRIVATE).edit();
		pe.putString("docWidth2", String.valueOf(g_doc_width));
		pe.putString("docHeight2", String.valueOf(g_doc_height));
		pe.putString("use_pen_device", String.valueOf(use_pen_device_status));
		pe.commit();		
	}
	
	public static void savePrefrence(Context context,String key,String value){
		SharedPreferences.Editor pe = context.getSharedPreferences("perference", Context.MODE_PRIVATE).edit();
		
		// A null or empty value removes the key, so a later read returns the caller's default
		// rather than an empty string.
		if(value==null||value.length()<=0){
			pe.remove(key);
		}else{
			pe.putString(key, value);
		}
		pe.commit();
	}
}
