package hu.jalmetra.scormplayer.util;

/**
 * What a loader hands to its callbacks: the loaded data, or the exception that stopped the load.
 */
public class AsyncTaskLoaderResult<T> {

	private T data;
	private Exception exception;

	public AsyncTaskLoaderResult(T data, Exception exception) {
		this.data = data;
		this.exception = exception;
	}

	public T getData() {
		return data;
	}

	public boolean isError() {
		return exception != null;
	}
}
