package RalraTia;

/**
 * A component that supplies input.
 */
public interface InputComponent
{
}
