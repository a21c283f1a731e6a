/*
 * Declares start, the single call that begins a presenter's work.
 */
package unnamed;

/**
 * A presenter that its view starts once both are set up.
 */
public interface BasePresenter {
    void start();
}
