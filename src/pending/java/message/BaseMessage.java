/*
 * Declares an abstract subclass of ReportApiHolder with no members of its own, so it cannot be
 * instantiated directly.
 */
package message;

public  abstract class BaseMessage  extends ReportApiHolder {
}
