/*
 * Stand-in for the sensor middleware's tasking message: the harvesters only pass it on.
 */
package ie.ucd.sixth.core.misc;

public class TaskingMessage {
}
