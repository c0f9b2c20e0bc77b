/*
 * Stand-in for the sensor middleware's receiver credentials: the harvesters only return null.
 */
package ie.ucd.sixth.core.misc;

public class Credentials {
}
