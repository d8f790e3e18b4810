package RalraTia;

/** Hints of the planner to a relation provider; none is read yet. */
public class QueryHints {
}
