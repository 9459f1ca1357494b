/*
 * Binds a ticket form screen to a TicketViewModel. Four text fields mirror LiveData strings in
 * both directions, one text view shows errorMessage, and four state panels plus the submit button
 * follow status and fieldsIsOk. Changes are tracked as bits in mDirtyFlags: LiveData callbacks,
 * setViewModel and invalidateAll set bits and request a rebind, then executeBindings takes and
 * clears the bits and updates only the views whose mask overlaps them. Typed text flows back
 * through the inverse listeners into the view model's LiveData, which sets the matching bit and
 * triggers another pass.
 */
package ru.elvofen.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;

import ru.elvofen.app.BR;
import ru.elvofen.app.R;
import ru.elvofen.app.ticket.CustomTextInputLayout;
import ru.elvofen.app.ticket.TicketStatus;
import ru.elvofen.app.ticket.TicketViewModel;

public class TicketFragmentBindingImpl extends TicketFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no bound expression get fixed slots 11 to 13 in the bindings
        // array, after the bound views in slots 0 to 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.city_layout, 11);
        sViewsWithIds.put(R.id.submit_error_layout, 12);
        sViewsWithIds.put(R.id.submit_success_layout, 13);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final AutoCompleteTextView mboundView5;
    @NonNull
    private final TextView mboundView9;
    // Inverse Binding Event Handlers
    private InverseBindingListener emailOrPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the field text back to viewModel.phoneOrEmail
            String textString = TextViewBindingAdapter.getTextString(TicketFragmentBindingImpl.this.emailOrPhone);
            // setValue on MutableLiveData must run on the main thread. That holds here because the
            // text watcher fires from view edits. The resulting field change marks bit 0x4, and
            // the next pass writes the same text back; TextViewBindingAdapter.setText skips equal
            // text, so no loop follows.
            TicketViewModel viewModel = TicketFragmentBindingImpl.this.mViewModel;
            if (viewModel != null) {
                MutableLiveData<String> viewModelPhoneOrEmail = viewModel.getPhoneOrEmail();
                if (viewModelPhoneOrEmail != null) {
                    viewModelPhoneOrEmail.setValue(textString);
                }
            }
        }
    };
    /**
     * Writes the city field back to viewModel.city. The next rebind then runs under bit 0x8.
     */
    private InverseBindingListener mboundView5androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the field text back to viewModel.city
            String textString = TextViewBindingAdapter.getTextString(TicketFragmentBindingImpl.this.mboundView5);
            TicketViewModel viewModel = TicketFragmentBindingImpl.this.mViewModel;
            if (viewModel != null) {
                MutableLiveData<String> viewModelCity = viewModel.getCity();
                if (viewModelCity != null) {
                    viewModelCity.setValue(textString);
                }
            }
        }
    };
    /**
     * Writes the message field back to viewModel.message. The next rebind then runs under bit 0x1.
     */
    private InverseBindingListener messageandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the field text back to viewModel.message
            String textString = TextViewBindingAdapter.getTextString(TicketFragmentBindingImpl.this.message);
            TicketViewModel viewModel = TicketFragmentBindingImpl.this.mViewModel;
            if (viewModel != null) {
                MutableLiveData<String> viewModelMessage = viewModel.getMessage();
                if (viewModelMessage != null) {
                    viewModelMessage.setValue(textString);
                }
            }
        }
    };
    /**
     * Writes the name field back to viewModel.userName. The next rebind then runs under bit 0x2.
     */
    private InverseBindingListener nameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the field text back to viewModel.userName
            String textString = TextViewBindingAdapter.getTextString(TicketFragmentBindingImpl.this.name);
            TicketViewModel viewModel = TicketFragmentBindingImpl.this.mViewModel;
            if (viewModel != null) {
                MutableLiveData<String> viewModelUserName = viewModel.getUserName();
                if (viewModelUserName != null) {
                    viewModelUserName.setValue(textString);
                }
            }
        }
    };

    public TicketFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Allocates 14 slots: indices 0 to 10 for tagged views and 11 to 13 for the id-only views
        // listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private TicketFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 5 reserves the observer slots 0 to 4 that executeBindings passes to
        // updateLiveDataRegistration, one for each observed LiveData.
        super(bindingComponent, root, 5
            , (TextInputEditText) bindings[4]
            , (CustomTextInputLayout) bindings[11]
            , (EditText) bindings[3]
            , (EditText) bindings[2]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[8]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[10]
            , (Button) bindings[6]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            );
        // Clears the tags that mapBindings used to find each bound view, so that no binding tag is
        // left on the views afterwards.
        this.emailOrPhone.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (AutoCompleteTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView9 = (TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.message.setTag(null);
        this.name.setTag(null);
        this.stateBegin.setTag(null);
        this.stateError.setTag(null);
        this.stateSending.setTag(null);
        this.stateSuccess.setTag(null);
        this.submitButton.setTag(null);
        setRootTag(root);
        // Must come last, after every view field is assigned, because the first executeBindings
        // touches all of them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags. Bit 0x40 alone matches every mask in
                // executeBindings, because each mask includes 0x40, so the next pass refreshes
                // every view and reinstalls the text watchers.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one set just after a pass cleared the flags, counts as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is recognised. Any other id returns false so the caller knows this
        // binding has no such variable.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((TicketViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable TicketViewModel ViewModel) {
        // Stored before the flag is set, so a pass triggered by the rebind below already sees the
        // new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x20 is in every per-field mask, so the next pass re-reads all five LiveData,
            // moves each observer registration to the new model, and recomputes the panels and the
            // button.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration, so slot 0 is
        // message and slot 4 is errorMessage. Returning true makes the base class request a
        // rebind, while an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMessage((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelUserName((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewModelPhoneOrEmail((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeViewModelCity((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onChangeViewModelErrorMessage((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMessage(MutableLiveData<String> ViewModelMessage, int fieldId) {
        // LiveData changes arrive with BR._all. Any other field id is ignored and does not trigger
        // a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserName(MutableLiveData<String> ViewModelUserName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhoneOrEmail(MutableLiveData<String> ViewModelPhoneOrEmail, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCity(MutableLiveData<String> ViewModelCity, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelErrorMessage(MutableLiveData<String> ViewModelErrorMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock. A change that arrives during this pass then
        // sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelErrorMessageGetValue = null;
        String viewModelCityGetValue = null;
        boolean viewModelFieldsIsOk = false;
        int viewModelStatusSuccessViewVISIBLEViewGONE = 0;
        MutableLiveData<String> viewModelPhoneOrEmail = null;
        TicketStatus viewModelStatus = null;
        int viewModelStatusSendingViewVISIBLEViewGONE = 0;
        MutableLiveData<String> viewModelCity = null;
        String viewModelUserNameGetValue = null;
        String viewModelMessageGetValue = null;
        MutableLiveData<String> viewModelErrorMessage = null;
        String viewModelPhoneOrEmailGetValue = null;
        int viewModelStatusErrorViewVISIBLEViewGONE = 0;
        MutableLiveData<String> viewModelMessage = null;
        MutableLiveData<String> viewModelUserName = null;
        int viewModelStatusUndefinedViewVISIBLEViewGONE = 0;
        TicketViewModel viewModel = mViewModel;

        // 0x7f is the union of all seven bits. Example: when only message changes, the flags are
        // 0x1, so only the 0x61 block below runs and only the message field is updated.
        if ((dirtyFlags & 0x7fL) != 0) {


                // 0x61 is the message bit, the view model bit and the invalidate-all bit.
                if ((dirtyFlags & 0x61L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.message
                            viewModelMessage = viewModel.getMessage();
                        }
                        // With a null model this passes null, which drops the old observer in slot
                        // 0. The field is then set to null text.
                        updateLiveDataRegistration(0, viewModelMessage);

                        // read viewModel.message.getValue()
                        viewModelMessageGetValue = (viewModelMessage != null) ? viewModelMessage.getValue() : null;
                }
                if ((dirtyFlags & 0x62L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.userName
                            viewModelUserName = viewModel.getUserName();
                        }
                        updateLiveDataRegistration(1, viewModelUserName);

                        // read viewModel.userName.getValue()
                        viewModelUserNameGetValue = (viewModelUserName != null) ? viewModelUserName.getValue() : null;
                }
                // 0x64 is the phoneOrEmail bit 0x4 together with 0x60.
                if ((dirtyFlags & 0x64L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.phoneOrEmail
                            viewModelPhoneOrEmail = viewModel.getPhoneOrEmail();
                        }
                        updateLiveDataRegistration(2, viewModelPhoneOrEmail);

                        // read viewModel.phoneOrEmail.getValue()
                        viewModelPhoneOrEmailGetValue = (viewModelPhoneOrEmail != null) ? viewModelPhoneOrEmail.getValue() : null;
                }
                // status and fieldsIsOk are read with plain getters and get no observer
                // registration. They are recomputed only under bit 0x20 or 0x40, meaning when the
                // model is set again or everything is invalidated.
                if ((dirtyFlags & 0x60L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.status
                            viewModelStatus = viewModel.getStatus();
                            // read viewModel.fieldsIsOk
                            viewModelFieldsIsOk = viewModel.getFieldsIsOk();
                        }

                    // read viewModel.status == ru.elvofen.app.ticket.TicketStatus.ERROR ? View.VISIBLE : View.GONE
                    viewModelStatusErrorViewVISIBLEViewGONE = ((viewModelStatus) == (TicketStatus.ERROR)) ? View.VISIBLE : View.GONE;
                    // read viewModel.status == ru.elvofen.app.ticket.TicketStatus.SUCCESS ? View.VISIBLE : View.GONE
                    viewModelStatusSuccessViewVISIBLEViewGONE = ((viewModelStatus) == (TicketStatus.SUCCESS)) ? View.VISIBLE : View.GONE;
                    // read viewModel.status == ru.elvofen.app.ticket.TicketStatus.SENDING ? View.VISIBLE : View.GONE
                    viewModelStatusSendingViewVISIBLEViewGONE = ((viewModelStatus) == (TicketStatus.SENDING)) ? View.VISIBLE : View.GONE;
                    // read viewModel.status == ru.elvofen.app.ticket.TicketStatus.UNDEFINED ? View.VISIBLE : View.GONE
                    viewModelStatusUndefinedViewVISIBLEViewGONE = ((viewModelStatus) == (TicketStatus.UNDEFINED)) ? View.VISIBLE : View.GONE;
                }
                // 0x68 covers the city bit 0x8. City is shown in the AutoCompleteTextView held in
                // mboundView5.
                if ((dirtyFlags & 0x68L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.city
                            viewModelCity = viewModel.getCity();
                        }
                        updateLiveDataRegistration(3, viewModelCity);

                        // read viewModel.city.getValue()
                        viewModelCityGetValue = (viewModelCity != null) ? viewModelCity.getValue() : null;
                }
                // 0x70 covers the errorMessage bit 0x10. Its text goes to mboundView9, a plain
                // TextView with no listener writing back.
                if ((dirtyFlags & 0x70L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.errorMessage
                            viewModelErrorMessage = viewModel.getErrorMessage();
                        }
                        updateLiveDataRegistration(4, viewModelErrorMessage);

                        // read viewModel.errorMessage.getValue()
                        viewModelErrorMessageGetValue = (viewModelErrorMessage != null) ? viewModelErrorMessage.getValue() : null;
                }
                }
        // Each write below uses the same mask as the read above. A value is therefore only pushed
        // when it was freshly computed in this pass.
        if ((dirtyFlags & 0x64L) != 0) {

            TextViewBindingAdapter.setText(this.emailOrPhone, viewModelPhoneOrEmailGetValue);
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // Runs only under bit 0x40, meaning from invalidateAll. setViewModel does not
            // reinstall the watchers, since they look up mViewModel on each change.
            TextViewBindingAdapter.setTextWatcher(this.emailOrPhone, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, emailOrPhoneandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView5, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, mboundView5androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.message, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, messageandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.name, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, nameandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // Updates the city field only when its value was re-read in this pass.
            TextViewBindingAdapter.setText(this.mboundView5, viewModelCityGetValue);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // Shows errorMessage, and shows null text when the model or its LiveData is null.
            TextViewBindingAdapter.setText(this.mboundView9, viewModelErrorMessageGetValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.message, viewModelMessageGetValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            TextViewBindingAdapter.setText(this.name, viewModelUserNameGetValue);
        }
        // At most one panel is visible at a time, and with a null status all four are hidden.
        // Submit is enabled only when fieldsIsOk is true.
        if ((dirtyFlags & 0x60L) != 0) {

            // UNDEFINED shows the starting panel, and SENDING, ERROR and SUCCESS each show their
            // own panel.
            this.stateBegin.setVisibility(viewModelStatusUndefinedViewVISIBLEViewGONE);
            this.stateError.setVisibility(viewModelStatusErrorViewVISIBLEViewGONE);
            this.stateSending.setVisibility(viewModelStatusSendingViewVISIBLEViewGONE);
            this.stateSuccess.setVisibility(viewModelStatusSuccessViewVISIBLEViewGONE);
            // Recomputed only together with the panels, under bit 0x20 or 0x40.
            this.submitButton.setEnabled(viewModelFieldsIsOk);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.message
        flag 1 (0x2L): viewModel.userName
        flag 2 (0x4L): viewModel.phoneOrEmail
        flag 3 (0x8L): viewModel.city
        flag 4 (0x10L): viewModel.errorMessage
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
