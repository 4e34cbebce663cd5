package app.pool;

import androidx.annotation.NonNull;

/**
 * Verifies that a pooled object is not used after it has been released.
 */
public abstract class StateVerifier {

	/**
	 * Returns a new {@link StateVerifier}.
	 */
	@NonNull
	public static StateVerifier create() {
		// Each call returns a separate verifier, so every pooled object needs its own.
		return new DebugStateVerifier();
	}

	/**
	 * The private constructor limits subclasses to nested classes.
	 */
	private StateVerifier() { }

	/**
	 * Marks the object as released or acquired.
	 *
	 * @param isReleased {@code true} if the object is released and not the owner has access to
	 *                              it anymore or {@code false} otherwise.
	 */
	abstract void setReleased(boolean isReleased);

	/**
	 * Throws a {@link IllegalStateException} if {@link #setReleased(boolean)} has been called
	 * with {@code true}.
	 */
	public abstract void throwIfReleased();

	private static class DebugStateVerifier extends StateVerifier {
		/**
		 * Volatile lets a release on one thread be seen by throwIfReleased on another.
		 */
		private volatile boolean isReleased;

		DebugStateVerifier() {
			super();
		}

		@Override
		public void setReleased(boolean isReleased) {
			this.isReleased = isReleased;
		}

		@Override
		public void throwIfReleased() {
			if (isReleased) {
				throw new IllegalStateException("Already released");
			}
		}
	}
}
