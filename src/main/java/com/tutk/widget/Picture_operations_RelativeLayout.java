/*
 * Scales positions, sizes and text sizes designed for a 480×800 reference screen to the real
 * screen, and applies them as RelativeLayout parameters. The constructor records the screen size,
 * density and orientation in static fields. Every other method derives its per-axis ratios from
 * those fields, so an instance must be constructed before any of them is used. Each Restore method
 * multiplies the reference values by those ratios and maps short rule codes to RelativeLayout
 * verbs. It then sets the new LayoutParams on the view or group.
 */
package com.tutk.widget;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Picture_operations_RelativeLayout {
	
	/**
	 * These are static, so all instances share them; the most recent constructor call decides what
	 * every instance computes.
	 */
	private static int widthPixels;
	private static int heightPixels;
	private static float density;
	
	private static int Default_widthPixels = 480;
	private static int Default_heightPixels = 800;
	
	
	/**
	 * Direction 0 keeps the 480×800 portrait reference and the screen size as passed. Any other
	 * value switches to an 800×480 reference and swaps the passed width and height.
	 */
	public Picture_operations_RelativeLayout( int base_widthPixels, int base_heightPixels, float base_density, int Direction ){
		if( Direction == 0 ){
			Default_widthPixels  = 480;
			Default_heightPixels = 800;
			widthPixels  = base_widthPixels;
			heightPixels = base_heightPixels;
		}else{
			Default_widthPixels  = 800;
			Default_heightPixels = 480;
			widthPixels  = base_heightPixels;
			heightPixels = base_widthPixels;
		}
		density = base_density;
	}
	
	/**
	 * This is the ratio of actual pixels to reference dp converted to pixels. For example, 720 px
	 * wide at density 1.5 gives 720 / (480 × 1.5) = 1.0.
	 */
	public double Judge_Proportion_x(){
		return widthPixels / (Default_widthPixels * 1.0 * density );

	}
	
	public double Judge_Proportion_y(){
		return heightPixels / (Default_heightPixels * 1.0 * density );
	}
	
	/**
	 * Averages the two axis ratios and truncates the result. With ratios 1.0 and 1.0667, a default
	 * of 20 gives 20 × 1.0333 ≈ 20.67, returned as 20.
	 */
	public int Restore_textsize( int Default_textsize ){

		double Proportion =  ( Judge_Proportion_x() + Judge_Proportion_y() ) / 2.0  ;
		return (int)( (double)Default_textsize * Proportion );
	}
	
	/**
	 * Scales the reference position and size, applies an unscaled SP text size to text widgets,
	 * then anchors the view to id with both rules.
	 */
	public void Restore_view( int size, int default_width, int default_height,  int default_x,  int default_y, int rule, int rule2, int id, String text, View View1 ){
		double x = (double)default_x * Judge_Proportion_x();
		double y = (double)default_y * Judge_Proportion_y();
		double width = (double)default_width * Judge_Proportion_x();
		double height = (double)default_height * Judge_Proportion_y();
		int RuleParams = check_rule( rule );
		int RuleParams2 = check_rule( rule2 );
		
		if(  View1 instanceof Button ){
			 ((Button) View1).setTextSize(TypedValue.COMPLEX_UNIT_SP, size); 
		}
		
		// Button, EditText, CheckBox and CheckedTextView all extend TextView, so this branch also
		// runs for them and sets their text when it is non-null.
		if(  View1 instanceof TextView ){
			 ((TextView) View1).setTextSize(TypedValue.COMPLEX_UNIT_SP, size); 
			 if( text != null ){
				 ((TextView) View1).setText(text);
			 }
		}
		
		if(  View1 instanceof EditText ){
			 ((EditText) View1).setTextSize(TypedValue.COMPLEX_UNIT_SP, size); 
		}
		
		if(  View1 instanceof CheckBox ){
			((CheckBox) View1).setTextSize(TypedValue.COMPLEX_UNIT_SP, size); 
		}
		if(  View1 instanceof CheckedTextView ){
			((CheckedTextView) View1).setTextSize(TypedValue.COMPLEX_UNIT_SP, size); 
		}
		
		
		// The int casts truncate, so positive scaled sizes and margins round down.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( (int)width, (int)height);
		// Both rules use the same anchor id.
		params.addRule(RuleParams, id );
		params.addRule(RuleParams2, id );
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		View1.setLayoutParams(params);
	}

	/**
	 * Works the same as the overload above, but leaves text size and text unchanged.
	 */
	public void Restore_view( int default_width, int default_height,  int default_x,  int default_y, int rule, int rule2, int id, String text, View View1 ){
		double x = (double)default_x * Judge_Proportion_x();
		double y = (double)default_y * Judge_Proportion_y();
		double width = (double)default_width * Judge_Proportion_x();
		double height = (double)default_height * Judge_Proportion_y();
		int RuleParams = check_rule( rule );
		int RuleParams2 = check_rule( rule2 );
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( (int)width, (int)height);
		params.addRule(RuleParams, id );
		params.addRule(RuleParams2, id );
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		View1.setLayoutParams(params);
	}
	
	/**
	 * Applies the same placement to a ViewGroup. The params are RelativeLayout ones, so they suit
	 * a group whose parent is a RelativeLayout.
	 */
	public void Restore_layout(  int default_width, int default_height,  int default_x,  int default_y, int rule, int rule2, int id, ViewGroup ViewGroup1 ){
		double x = (double)default_x * Judge_Proportion_x();
		double y = (double)default_y * Judge_Proportion_y();
		double width = (double)default_width * Judge_Proportion_x();
		double height = (double)default_height * Judge_Proportion_y();
		int RuleParams = check_rule( rule );
		int RuleParams2 = check_rule( rule2 );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( (int)width, (int)height);
		params.addRule(RuleParams, id );
		params.addRule(RuleParams2, id );
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		ViewGroup1.setLayoutParams(params);
	}
	
	/**
	 * Codes 0–3 become alignment verbs and 10–13 become relative-position verbs. Any other value
	 * is returned unchanged and used directly as the verb.
	 */
	private int check_rule( int rule ){
		 if( rule == 0 ){
			 rule = RelativeLayout.ALIGN_TOP;
		 }else if( rule == 1 ){
			 rule = RelativeLayout.ALIGN_BOTTOM;
		 }else if( rule == 2 ){
			 rule = RelativeLayout.ALIGN_LEFT;
		 }else if( rule == 3 ){
			 rule = RelativeLayout.ALIGN_RIGHT;
		 }else if( rule == 10 ){
			 rule = RelativeLayout.ABOVE;
		 }else if( rule == 11 ){
			 rule = RelativeLayout.BELOW;
		 }else if( rule == 12 ){
			 rule = RelativeLayout.LEFT_OF;
		 }else if( rule == 13 ){
			 rule = RelativeLayout.RIGHT_OF;
		 }
		return rule;
	}
}
