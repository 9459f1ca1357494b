package ru.elvofen.app;

/**
 * Ids of the bindable properties of the app's layouts. _all (a change to the whole value) must stay
 * 0: the data binding runtime reports LiveData changes with that id.
 */
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
