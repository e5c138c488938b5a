/*
 * An empty class; MainActivity passes an instance of it to WebScreenModel.
 */
package navigation;

public final class RouteMapper {
}
