package RalraTia;

/** A node of an SQL expression: a select item, a value or a condition. */
public abstract class FilterNode implements DeepCloneable, Cloneable {

	/** Links the node to the one before it in its list; a plain node needs no link. */
	protected void bind(FilterNode previous) {
	}

	@Override
	public Object clone() {
		try {
			// A shallow copy; a subclass copies its own mutable members after this.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			// Not reached while the class implements Cloneable.
			throw new IllegalStateException(ex);
		}
	}
}
