/*
 * Combines a label, a single-line text field, an optional edit toggle button and an optional
 * required marker, inflated from fm927_label_edit_text into this horizontal layout. init reads the
 * XML attributes, configures the inflated children and wires the toggle; most public methods pass
 * straight through to the inner EditText. The toggle flips the field's enabled state, mirrors it
 * in the button's selected state and notifies an OnEditTextListener if one is set.
 */
package cn.lordatix.jtgb.fm927.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

public class LabelEditText extends LinearLayout
{

	private Button				mEditButton;

	private TextView			mLabel;

	private EditText			mInnerEditText;

	private boolean				mIsEditing	= false;

	/**
	 * Read only at the end of init to decide whether the required marker is shown; a later
	 * setNotNull changes isNotNull but not the marker.
	 */
	private boolean				mNotNull;

	private OnEditTextListener	mEditTextListener;

	@SuppressLint("NewApi")
	public LabelEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public LabelEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public LabelEditText(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	/**
	 * Changes only the inner field and the toggle; the container's own enabled state is left as
	 * is, and no listener is notified.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		mInnerEditText.setEnabled(enabled);
		mEditButton.setEnabled(enabled);
	}

	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		String hint = null;
		// -1 stands for "no inputType attribute", which leaves the input type from the inflated
		// layout untouched.
		int inputType = -1;
		boolean editable = true;
		boolean showEditBtn = false;
		String label = null;
		if (attrs != null)
		{
			// Attributes are read by index in the order hint, inputType, label, editable,
			// showEditBtn, notNull, each falling back to the default given when absent; the
			// finally block recycles the array even if a read throws.
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(
					attrs, R.styleable.LabedEditText, defStyle, 0);
			try {
				hint = typedArray.getString(0);
				inputType = typedArray.getInteger(1, -1);
				label = typedArray.getString(2);
				editable = typedArray.getBoolean(3, true);
				showEditBtn = typedArray.getBoolean(4, false);
				// Set before inflation so the marker check at the end of init sees the value.
				setNotNull(typedArray.getBoolean(5, false));
			} finally {
				typedArray.recycle();
			}
		}
		this.setOrientation(HORIZONTAL);
		this.setBackgroundResource(R.drawable.fm927_label_edit_text_bg);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fm927_label_edit_text, this);
		EditText et = (EditText) findViewById(R.id.et_input);
		et.setSingleLine(true);
		if (hint != null)
		{
			et.setHint(hint);
		}
		if (inputType != -1)
		{
			et.setInputType(inputType);
		}
		et.setEnabled(editable);
		mInnerEditText = et;
		
		TextView tv = (TextView) findViewById(R.id.tv_label);
		if (label != null)
		{
			tv.setText(label);
		}
		mLabel = tv;
		mEditButton = (Button) findViewById(R.id.btn_edit);
		mEditButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// mIsEditing changes only here. setEnableEdit and setEnabled change the field
				// without updating it, so the toggle goes by the field's actual state and
				// this flag is synced to it afterwards.
				if (mInnerEditText.isEnabled())
				{
					mInnerEditText.setEnabled(false);
					mEditButton.setSelected(false);
					if(mEditTextListener != null)
					{
						mEditTextListener.onDisableEditText(LabelEditText.this);
					}
				} else
				{
					mEditButton.setSelected(true);
					mInnerEditText.setEnabled(true);
					if(mEditTextListener != null)
					{
						mEditTextListener.onEnableEditText(LabelEditText.this);
					}
				}
				mIsEditing = mInnerEditText.isEnabled();
			}
		});
		// GONE rather than INVISIBLE, so a hidden toggle takes no space in the row.
		if (showEditBtn)
		{
			mEditButton.setVisibility(View.VISIBLE);
		} else
		{
			mEditButton.setVisibility(View.GONE);
		}
		if(mNotNull)
		{
			findViewById(R.id.tv_not_null).setVisibility(View.VISIBLE);
		}
	}

	public void setText(CharSequence text)
	{
		mInnerEditText.setText(text);
	}

	/**
	 * Returns the field's live Editable, so changes made to it appear in the field.
	 */
	public Editable getText()
	{
		return mInnerEditText.getText();
	}

	public void setOnEditorActionListener(
			TextView.OnEditorActionListener listener)
	{
		mInnerEditText.setOnEditorActionListener(listener);
	}
	
	public void setOnEditTextListener(OnEditTextListener listener)
	{
		mEditTextListener = listener;
	}
	
	/**
	 * Sets the field and the button's selected state together without notifying the listener.
	 */
	public void setEnableEdit(boolean enabled)
	{
		mInnerEditText.setEnabled(enabled);
		mEditButton.setSelected(enabled);
	}
	
	public boolean isEditTextEnabled()
	{
		return mInnerEditText.isEnabled();
	}
	
	public boolean isNotNull()
	{
		return mNotNull;
	}
	
	public void setNotNull(boolean mNotNull)
	{
		this.mNotNull = mNotNull;
	}
	
	public boolean requestInputFocus()
	{
		return mInnerEditText.requestFocus();
	}

	/**
	 * Called by the toggle button after it has enabled or disabled the field, with this view as
	 * the argument.
	 */
	public static interface OnEditTextListener
	{
		public void onEnableEditText(LabelEditText editText);

		public void onDisableEditText(LabelEditText editText);
	}

}
