// Stand-in for the data binding runtime's DataBindingComponent (databinding-runtime is not served
// here): the app's layouts use no binding adapters that need an instance, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
