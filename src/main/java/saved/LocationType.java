/*
 * Tags a saved place as the user's home or work location.
 */
package saved;

public enum LocationType {
    HOME, WORK
}
