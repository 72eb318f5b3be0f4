/*
 * Stand-in for the data-binding runtime (android.databinding:library), which no registry here serves.
 */
package android.databinding;

/**
 * Hands binding adapters their instances; the bindings of this app take none, so it is empty.
 */
public interface DataBindingComponent {
}
