/*
 * A select item for a function call, with its name, an optional alias and its argument list.
 */
package RalraTia;

/** A function called in a select list, e.g. COUNT(*). */
public class FunctionCall extends SelectItem {

	private CloneableArrayList<SelectItem> arguments;

	public FunctionCall(String name, String alias, CloneableArrayList<SelectItem> arguments) {
		super(name, alias);
		this.arguments = arguments;
	}

	public FunctionCall(String name, CloneableArrayList<SelectItem> arguments) {
		this(name, null, arguments);
	}

	public CloneableArrayList<SelectItem> getArguments() {
		return arguments;
	}

	@Override
	public Object clone() {
		FunctionCall copy = (FunctionCall)super.clone();
		// super.clone copies fields shallowly, so without this line the copy would share the
		// original's argument list object.
		copy.arguments = (CloneableArrayList<SelectItem>)arguments.clone();
		return copy;
	}
}
