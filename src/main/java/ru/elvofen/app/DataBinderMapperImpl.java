package ru.elvofen.app;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ru.elvofen.app.databinding.TicketFragmentBindingImpl;

/**
 * The app's binder mapper: builds the binding of an inflated layout that has one, for
 * DataBindingUtil.
 */
public class DataBinderMapperImpl {

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.ticket_fragment) {
            return new TicketFragmentBindingImpl(component, view);
        }
        return null;
    }
}
