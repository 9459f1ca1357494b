/*
 * Holds a final reference to each of the eleven named views of the ticket form and leaves storing
 * the view model to a concrete subclass. The constructor passes the component, root and local
 * field count up to ViewDataBinding, then stores each view it is given. getViewModel returns
 * whatever mViewModel holds, which stays null until a subclass assigns it.
 */
package ru.elvofen.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;

import ru.elvofen.app.ticket.CustomTextInputLayout;
import ru.elvofen.app.ticket.TicketViewModel;

/**
 * Binding of layout ticket_fragment: the views that its binding expressions and ids name, and the
 * bound view model. TicketFragmentBindingImpl fills in the bindings.
 */
public abstract class TicketFragmentBinding extends ViewDataBinding {
    @NonNull
    public final TextInputEditText emailOrPhone;
    @NonNull
    public final CustomTextInputLayout cityLayout;
    @NonNull
    public final EditText message;
    @NonNull
    public final EditText name;
    @NonNull
    public final LinearLayout stateBegin;
    @NonNull
    public final LinearLayout stateError;
    @NonNull
    public final LinearLayout stateSending;
    @NonNull
    public final LinearLayout stateSuccess;
    @NonNull
    public final Button submitButton;
    @NonNull
    public final TextView submitErrorLayout;
    @NonNull
    public final TextView submitSuccessLayout;

    /**
     * Protected so that the subclass's setViewModel can assign it. It is null until that happens.
     */
    @Nullable
    protected TicketViewModel mViewModel;

    /**
     * _localFieldCount goes straight to ViewDataBinding. The view arguments arrive in the same
     * order as the fields they fill, so any reordering here must be matched by the subclass's
     * call.
     */
    protected TicketFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextInputEditText emailOrPhone
        , CustomTextInputLayout cityLayout
        , EditText message
        , EditText name
        , LinearLayout stateBegin
        , LinearLayout stateError
        , LinearLayout stateSending
        , LinearLayout stateSuccess
        , Button submitButton
        , TextView submitErrorLayout
        , TextView submitSuccessLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emailOrPhone = emailOrPhone;
        this.cityLayout = cityLayout;
        this.message = message;
        this.name = name;
        this.stateBegin = stateBegin;
        this.stateError = stateError;
        this.stateSending = stateSending;
        this.stateSuccess = stateSuccess;
        this.submitButton = submitButton;
        this.submitErrorLayout = submitErrorLayout;
        this.submitSuccessLayout = submitSuccessLayout;
    }

    /**
     * getViewModel reads mViewModel, so an implementation must store the model there for it to be
     * returned.
     */
    public abstract void setViewModel(@Nullable TicketViewModel viewModel);

    @Nullable
    public TicketViewModel getViewModel() {
        return mViewModel;
    }
}
