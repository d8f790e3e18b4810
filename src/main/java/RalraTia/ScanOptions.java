package RalraTia;

/** Options for reading a row source; a wrapper hands them to the source it wraps. None are defined yet. */
public class ScanOptions {
}
