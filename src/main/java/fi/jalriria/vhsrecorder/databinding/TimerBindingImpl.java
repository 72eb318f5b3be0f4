/*
 * Renders the timer layout: the level value becomes the title's time text, and the label, the
 * value text and the battery image get a fixed black outline style and drawable. Two dirty bits
 * drive this, 0x1 for level and 0x2 for a full rebind. setLevel ORs in 0x1 under the lock and
 * requests a rebind. executeBindings updates the title when either bit is set, but restyles the
 * other three views only on a full rebind.
 */
package fi.jalriria.vhsrecorder.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import fi.jalriria.vhsrecorder.R;
import fi.jalriria.vhsrecorder.BindingIds;
import fi.jalriria.vhsrecorder.ViewTextUtils;

public class TimerBindingImpl extends TimerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.TextView labelText;
    @NonNull
    private final android.widget.ImageView batteryImage;

    public TimerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TimerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is the title and slot 1 the value text; slot 2 holds labelText and slot 4 holds
        // batteryImage, both assigned below.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.titleText.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.labelText = (android.widget.TextView) bindings[2];
        this.labelText.setTag(null);
        this.batteryImage = (android.widget.ImageView) bindings[4];
        this.batteryImage.setTag(null);
        this.valueText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-rebind bit; because the title's mask 0x3 includes it, one
                // pass refreshes all four views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BindingIds.level == variableId) {
            // An id other than level returns false, and a value that is not a Long fails the cast.
            setLevel((Long) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLevel(@Nullable Long Level) {
        this.level = Level;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.level);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Long level = this.level;
        long levelValue = 0;
        int batteryDrawable = 0;

        // batteryDrawable is set inside this 0x3 block but used in the 0x2 block below. Since 0x2
        // is part of 0x3, the value has always been assigned whenever the battery image is
        // updated.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null level leaves levelValue at 0, so the title then shows time 0.
                if (level != null) {
                    // read level
                    levelValue = ViewDataBinding.safeUnbox(level);
                }


                // read R.drawable.battery_3
                batteryDrawable = R.drawable.battery_3;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: after setLevel(90L) alone, dirtyFlags is 0x1. Since 0x1 & 0x3 is non-zero,
            // the title is redrawn with 90, and since 0x1 & 0x2 is zero, the other views are left
            // as they are. getDimension returns the stroke width in pixels.
            ViewTextUtils.setTimeText(this.titleText, levelValue, getColorFromResource(this.titleText, R.color.black), this.titleText.getResources().getDimension(R.dimen.strokeWidth));
        }
        if ((dirtyFlags & 0x2L) != 0) {

            ViewTextUtils.setOutlinedText(this.labelText, getColorFromResource(this.labelText, R.color.black), this.labelText.getResources().getDimension(R.dimen.strokeWidth));
            ViewTextUtils.setImageFromResource(this.batteryImage, batteryDrawable);
            ViewTextUtils.setOutlinedText(this.valueText, getColorFromResource(this.valueText, R.color.black), this.valueText.getResources().getDimension(R.dimen.strokeWidth));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): level
        flag 1 (0x2L): null
    flag mapping end*/
}
