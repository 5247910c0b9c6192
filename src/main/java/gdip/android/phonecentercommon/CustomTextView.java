/*
 * TextView that, outside the layout editor, loads a font from the app's assets and applies it in
 * bold at 12 scale-independent pixels; all three constructors repeat the same setup after calling
 * the matching superclass constructor.
 */
package gdip.android.phonecentercommon;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView
{
	
	private final String font = "fonts/square.ttf";
	private final int fontSize = 12;
	private final int fontStyle = Typeface.BOLD;
	private final int fontSizeUnit = TypedValue.COMPLEX_UNIT_SP;

	public CustomTextView(Context context) {
		super(context);
		
		// isInEditMode is true in the layout editor's preview, where loading the asset font is
		// skipped so the view can still render with the default typeface.
		if (!isInEditMode()) {		    
		    Typeface tf = Typeface.createFromAsset(context.getAssets(),font);
		    setTypeface(tf, fontStyle);
		    this.setTextSize(fontSizeUnit, fontSize);
		}
		
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {		    
			Typeface tf = Typeface.createFromAsset(context.getAssets(),font);
		    setTypeface(tf, fontStyle);
		    this.setTextSize(fontSizeUnit, fontSize);
		}
		
	}
	
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (!isInEditMode()) {		    
			Typeface tf = Typeface.createFromAsset(context.getAssets(),font);
		    setTypeface(tf, fontStyle);
		    this.setTextSize(fontSizeUnit, fontSize);
		}
		
	}
	

}
