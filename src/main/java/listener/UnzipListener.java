package listener;

/**
 * Completion callback of a template download and of unzipping it. success is false when the step
 * failed; it is always delivered on the main thread.
 */
public interface UnzipListener {
    /**
     * Receives true only when the step completed.
     */
    void onFinished(boolean success);
}
