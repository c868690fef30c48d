package androidx.databinding;

/**
 * What DataBindingUtil hands the bindings to reach binding adapters of their own (the data binding
 * compiler would generate it with one getter per such adapter); the app's bindings use none.
 */
public interface DataBindingComponent {
}
