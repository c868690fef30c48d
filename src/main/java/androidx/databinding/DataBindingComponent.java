package androidx.databinding;

/**
 * What data binding's generated code would hand the binding adapters. No binding class is
 * generated here (the bindings are written by hand and have no adapters), so it is empty.
 */
public interface DataBindingComponent {
}
