package model;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import app.lifts.DataUtils;

/**
 * A trail's outline on one map, parsed from its "{x,y}" point list, a single point or a rect.
 * A point list that ends where it starts is an area (kind 0); any other list is a line (kind 1).
 */
public class MapPath extends JsonNode
{
  /** Radius in map pixels of the marker drawn for a trail given as a single point. */
  public static final float POINT_RADIUS = 10;
  public final Path path = new Path();
  public int kind;
  /** The path in the plist's text form, written back when the trail is saved. */
  private final String text;

  public MapPath(String[] points)
  {
    text = String.join(":", points);
    PointF first = DataUtils.parsePoint(points[0]);
    path.moveTo(first.x, first.y);
    PointF last = first;
    for (int i = 1; i < points.length; i++)
    {
      last = DataUtils.parsePoint(points[i]);
      path.lineTo(last.x, last.y);
    }
    if (last.equals(first.x, first.y))
      path.close();
    else
      kind = 1;
  }

  public MapPath(PointF point)
  {
    text = "{" + point.x + "," + point.y + "}";
    path.addCircle(point.x, point.y, POINT_RADIUS, Path.Direction.CW);
  }

  public MapPath(RectF rect)
  {
    text = "{{" + rect.left + "," + rect.top + "},{" + rect.width() + "," + rect.height() + "}}";
    path.addRect(rect, Path.Direction.CW);
  }

  @Override
  NSObject toPlist()
  {
    return new NSString(text);
  }

  @Override
  Object toJsonValue()
  {
    return text;
  }

  @Override
  public String toString()
  {
    return text;
  }
}
