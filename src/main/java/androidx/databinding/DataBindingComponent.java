package androidx.databinding;

/**
 * The binding adapters' component that the data-binding build would generate: the app has no
 * binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
