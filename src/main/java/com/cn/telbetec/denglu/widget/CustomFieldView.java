/*
 * Shows one key/value custom field as a rounded card with a key line, a value line beneath it and
 * a menu icon on the right, and lets the user add, edit, copy or delete that field. bind must run
 * first: it stores the host activity and the LinearLayout container, and when it is given an
 * existing field it fills the texts and inserts the card into the container at once. Otherwise the
 * card enters the container only after the add dialog is confirmed. The popup menu leads to the
 * edit dialog, to clipboard copies or to a delete confirmation. Each add, edit or delete is
 * reported through the listener with the CustomField held by this view.
 */
package com.cn.telbetec.denglu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.CustomField;
import com.google.android.material.textfield.TextInputLayout;

import dialog.DialogUtils;

import app.util.ClipboardUtils;
import app.util.DensityUtils;
import app.util.KeyboardUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomFieldView extends ConstraintLayout {

	/**
	 * Set by bind; showEditDialog throws while this or container is still null.
	 */
	private Activity activity;
	private ViewGroup container;
	/**
	 * Stays null until bind receives a field or the add dialog is confirmed; edits change this
	 * object in place, and the same object is handed to the listener.
	 */
	private CustomField field;
	private OnCustomFieldListener listener;

	private TextView keyView;
	private TextView valueView;

	/**
	 * Insertion position of the card, taken as one less than the container's child count at
	 * insertion time.
	 */
	private int fieldIndex;

	public CustomFieldView(Context context) {
		this(context, null);
	}

	public CustomFieldView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Card background is a white rectangle with 5dp corners and a 1-pixel grey stroke, since
		// setStroke takes its width in pixels.
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(DensityUtils.dp2px(context, 5));
		drawable.setColor(Color.WHITE);
		drawable.setStroke(1, Color.parseColor("#cccccc"));
		setBackground(drawable);
		keyView = new TextView(context);
		keyView.setId(R.id.tv_custom_field_key);
		keyView.setTextColor(Color.parseColor("#000000"));
		keyView.setTextSize(15);
		keyView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		valueView = new TextView(context);
		valueView.setId(R.id.tv_custom_field_value);
		valueView.setTextColor(Color.parseColor("#999999"));
		valueView.setTextSize(14);
		keyView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		AppCompatImageView menuIcon = new AppCompatImageView(context);
		menuIcon.setId(R.id.iv_custom_field_menu);
		menuIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ImageViewCompat.setImageTintList(menuIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
		menuIcon.setImageResource(R.drawable.ic_more_horiz_white_24dp);
		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
		//noinspection deprecation
		menuIcon.setBackgroundDrawable(context.getDrawable(outValue.resourceId));
		menuIcon.setOnClickListener(v -> showPopupMenu(context, v));
		int margin16 = DensityUtils.dp2px(context, 16);
		int margin10 = DensityUtils.dp2px(context, 10);
		int baseIconSize = DensityUtils.dp2px(context, 30);
		// The 30dp square icon is centred vertically against the right edge; a constraint value of
		// 0 is ConstraintLayout's parent id, so each 0 here pins to this layout.
		final LayoutParams menuIconParams = new LayoutParams(baseIconSize, baseIconSize);
		menuIconParams.topToTop = 0;
		menuIconParams.bottomToBottom = 0;
		menuIconParams.rightToRight = 0;
		menuIconParams.rightMargin = margin10;
		menuIconParams.leftMargin = margin16;
		addView(menuIcon, menuIconParams);
		int margin10_2 = DensityUtils.dp2px(context, 10);
		int margin4 = DensityUtils.dp2px(context, 4);
		// Width 0 means match constraints, so the key spans from 16dp inside the left edge to 10dp
		// before the menu icon.
		LayoutParams keyViewLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		keyViewLayoutParams.leftToLeft = 0;
		keyViewLayoutParams.topToTop = 0;
		keyViewLayoutParams.rightMargin = DensityUtils.dp2px(context, 10);
		keyViewLayoutParams.rightToLeft = R.id.iv_custom_field_menu;
		keyViewLayoutParams.leftMargin = margin16;
		keyViewLayoutParams.topMargin = margin10_2;
		addView(keyView, keyViewLayoutParams);
		// The value shares the key's left and right edges, sits 4dp below it and is pinned to the
		// bottom with 10dp, and this chain gives the card its height.
		LayoutParams valueViewLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		valueViewLayoutParams.leftToLeft = R.id.tv_custom_field_key;
		valueViewLayoutParams.bottomToBottom = 0;
		valueViewLayoutParams.topToBottom = R.id.tv_custom_field_key;
		valueViewLayoutParams.rightToRight = R.id.tv_custom_field_key;
		valueViewLayoutParams.topMargin = margin4;
		valueViewLayoutParams.bottomMargin = margin10_2;
		addView(valueView, valueViewLayoutParams);
	}

	/**
	 * Params for insertion into the vertical container: full width, 12dp top and no bottom margin;
	 * the 16dp start and end margins set afterwards take precedence over the left and right values
	 * passed to setMargins.
	 */
	private LinearLayout.LayoutParams createLayoutParams() {
		final int horizontalMargin = DensityUtils.dp2px(getContext(), 16.0f);
		final int verticalMargin = DensityUtils.dp2px(getContext(), 12.0f);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(verticalMargin, verticalMargin, horizontalMargin, 0);
		layoutParams.setMarginEnd(horizontalMargin);
		layoutParams.setMarginStart(horizontalMargin);
		return layoutParams;
	}

	/**
	 * Only passes the value editor to the keyboard helper; the negative button dismisses the
	 * dialog by the dialog's normal behaviour.
	 */
	private static void onEditCancelled(IconEditText editText, DialogInterface dialog, int which) {
		KeyboardUtils.focusAndToggleSoftInput(editText);
	}

	/**
	 * Runs on the positive button, and each failed check returns early so the dialog stays open.
	 * The key is checked first, so with both inputs blank only the key shows the error until it is
	 * filled.
	 */
	private void onEditConfirmed(IconEditText keyEdit, IconEditText valueEdit,
	                             TextInputLayout keyLayout, TextInputLayout valueLayout,
	                             boolean isEdit, AlertDialog dialog, View v) {
		final String key = keyEdit.getTextString();
		final String value = valueEdit.getTextString();
		if (TextUtils.isEmpty(key)) {
			keyLayout.setErrorEnabled(true);
			keyLayout.setError(getContext().getString(R.string.tip_cannot_be_empty));
			return;
		}
		if (TextUtils.isEmpty(value)) {
			valueLayout.setErrorEnabled(true);
			valueLayout.setError(getContext().getString(R.string.tip_cannot_be_empty));
			return;
		}
		keyView.setText(key);
		valueView.setText(value);
		final int event;
		// Add path: the card goes one position before the container's last child. Example: with 3
		// children fieldIndex is 2, so the card lands before the former third child; with an empty
		// container it is -1, which addView treats as append.
		if (!isEdit) {
			event = CustomEvent.ON_ADD;
			fieldIndex = container.getChildCount() - 1;
			container.addView(this, fieldIndex, createLayoutParams());
			// Reuses a field object already set by bind, otherwise creates one.
			if (field == null) {
				field = new CustomField(key, value);
			} else {
				field.key = key;
				field.value = value;
			}
		} else {
			// Edit path requires field to be non-null, which holds once bind received a field or
			// an add was confirmed.
			event = CustomEvent.ON_EDIT;
			field.key = key;
			field.value = value;
			keyView.setText(key);
			valueView.setText(field.value);
		}
		if (listener != null) listener.onCustomField(event, field);
		KeyboardUtils.focusAndToggleSoftInput(valueEdit);
		// The explicit dismiss is needed because the handler set directly on the positive button
		// replaces the dialog's automatic dismiss.
		dialog.dismiss();
	}

	public CustomFieldView bind(@NonNull Activity activity, @NonNull LinearLayout container) {
		return bind(activity, container, null);
	}

	/**
	 * When customField is non-null, fills the texts and inserts the card before the container's
	 * last child, as the add path does. Returns this for chaining.
	 */
	public CustomFieldView bind(@NonNull Activity activity,
	                            @NonNull LinearLayout container,
	                            @Nullable CustomField customField) {
		this.activity = activity;
		this.container = container;
		if (customField != null) {
			field = customField;
			keyView.setText(field.key);
			valueView.setText(field.value);
			fieldIndex = container.getChildCount() - 1;
			container.addView(this, fieldIndex, createLayoutParams());
		}
		return this;
	}

	public CustomFieldView setOnCustomFieldListener(@NonNull OnCustomFieldListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * isEdit decides what confirming does: either update the existing field and report ON_EDIT, or
	 * insert the card and report ON_ADD.
	 */
	public void showEditDialog(final boolean isEdit) {
		if (activity == null || container == null)
			throw new IllegalStateException("you should call CustomFieldView#bind() method first!");
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.editable_custom_field, null, false);
		final TextInputLayout keyLayout = view.findViewById(R.id.input_key);
		// Both inputs are cast to IconEditText, so the inflated layout must use that type for
		// them.
		final IconEditText keyEdit = (IconEditText) keyLayout.getEditText();
		final TextInputLayout valueLayout = view.findViewById(R.id.input_value);
		final IconEditText valueEdit = (IconEditText) valueLayout.getEditText();
		// Clears the value error as soon as the input holds non-blank text; whitespace alone
		// leaves the error shown.
		valueEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s.toString().trim()))
					valueLayout.setErrorEnabled(false);
			}
		});
		// Prefills both inputs from the trimmed displayed texts and puts the cursor at the end; on
		// a fresh card both stay blank.
		String keyText = keyView.getText().toString().trim();
		String valueText = valueView.getText().toString().trim();
		if (!TextUtils.isEmpty(keyText)) {
			keyEdit.setText(keyText);
			keyEdit.setSelection(keyText.length());
		}
		if (!TextUtils.isEmpty(valueText)) {
			valueEdit.setText(valueText);
			valueEdit.setSelection(valueText.length());
		}
		keyEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s.toString().trim()))
					keyLayout.setErrorEnabled(false);
			}
		});
		// The positive button gets no listener here; its click handler is attached after show, so
		// failed validation can keep the dialog open.
		final AlertDialog dialog = DialogUtils.builder(activity)
				.setTitle(R.string.title_add_custom_field)
				.setView(view)
				.setNegativeButton(android.R.string.cancel, (d, which) -> onEditCancelled(valueEdit, d, which))
				.setPositiveButton(android.R.string.ok, null)
				.show();
		// getButton only returns a button once the dialog is shown, which is why the handler is
		// attached here; if no dialog comes back, nothing is attached.
		if (dialog == null) return;
		final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setOnClickListener(v -> onEditConfirmed(keyEdit,
				valueEdit, keyLayout, valueLayout, isEdit, dialog, v));
	}

	/**
	 * Removes the card from its container and reports ON_DELETE with the current field.
	 */
	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		container.removeView(this);
		if (listener != null)
			listener.onCustomField(CustomEvent.ON_DELETE, field);
	}

	/**
	 * Returns true for the four known ids so the menu treats them as handled. The add item opens
	 * the dialog in edit mode, and the copy items read field directly, so field must be set.
	 */
	private boolean onMenuItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_add_custom_field:
				showEditDialog(true);
				return true;
			case R.id.menu_add_custom_field_key_copy:
				ClipboardUtils.copy(field.key, getContext().getString(R.string.toast_copy_key));
				return true;
			case R.id.menu_add_custom_field_value_copy:
				ClipboardUtils.copy(field.value, getContext().getString(R.string.toast_copy_value));
				return true;
			case R.id.menu_delete:
				DialogUtils.showConfirm(activity, R.string.delete_custom_field, this::onDeleteConfirmed);
				return true;
			default:
				return false;
		}
	}

	/**
	 * The menu is rebuilt on each tap of the icon, anchored to it and aligned to its end.
	 */
	private void showPopupMenu(Context context, View anchor) {
		final PopupMenu popupMenu = new PopupMenu(context, anchor, Gravity.END);
		final Menu menu = popupMenu.getMenu();
		menu.add(Menu.NONE, R.id.menu_add_custom_field, Menu.NONE, R.string.add_field);
		menu.add(Menu.NONE, R.id.menu_delete, Menu.NONE, R.string.delete);
		menu.add(Menu.NONE, R.id.menu_add_custom_field_key_copy, Menu.NONE, R.string.copy_key);
		menu.add(Menu.NONE, R.id.menu_add_custom_field_value_copy, Menu.NONE, R.string.copy_value);
		popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
		popupMenu.show();
	}

	/**
	 * Source retention means lint checks listener arguments against these three values, while at
	 * runtime they are plain ints.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({CustomEvent.ON_ADD, CustomEvent.ON_EDIT, CustomEvent.ON_DELETE})
	public @interface CustomEvent {
		/**
		 * when user add custom field.
		 */
		int ON_ADD = -2;
		/**
		 * when user edit custom field.
		 */
		int ON_EDIT = -1;
		/**
		 * when user delete custom field.
		 */
		int ON_DELETE = 1;
	}

	public interface OnCustomFieldListener {
		void onCustomField(@CustomEvent int event, @NonNull CustomField customField);
	}
}
