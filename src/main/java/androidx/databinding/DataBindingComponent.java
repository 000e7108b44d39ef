package androidx.databinding;

/**
 * The component the data-binding compiler generates for binding adapters. The app declares no
 * instance binding adapters, so it has no methods.
 */
public interface DataBindingComponent {
}
