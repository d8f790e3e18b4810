/*
 * Marker interface that extends InputComponent and adds no members.
 */
package RalraTia;

public interface ReadableSource extends InputComponent
{
}
