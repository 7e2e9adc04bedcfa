/*
 * Callbacks for a long task's start, each step and end, each given a ProgressEvent.
 */
package cyvozo.util;

/**
 * Listener of the progress of a long task
 */
public interface ProgressListener {
	void progressStarted(ProgressEvent event);

	void progressRunning(ProgressEvent event);

	void progressFinished(ProgressEvent event);
}
