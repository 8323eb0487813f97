/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package fr.valrelix;

public class Channels {
}
