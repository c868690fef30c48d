package androidx.databinding;

/**
 * The app's binding component (written by hand: no binding classes are generated here). The app's
 * layouts use no binding adapters that need an instance, so it has no members.
 */
public interface DataBindingComponent {
}
