package RalraTia;

/** An object whose clone() copies what it holds, not only the references. */
public interface DeepCloneable {
	/**
	 * Public here, unlike Object.clone, so it can be called through the interface.
	 */
	Object clone();
}
