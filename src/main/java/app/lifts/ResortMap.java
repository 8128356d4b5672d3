/*
 * Holds one resort's configuration dictionary and derives from it everything that depends on the
 * current season. That covers theme colours, feature switches, the tab list, per-map grid tables
 * and transforms, and the season date range. applyTheme reads the season preference and fills
 * those fields. Callers need it to have run before getMaps, sampleGrid, findGridIndex or
 * seasonYearOf, which read summerSeason, the grid lists or the season months. sampleGrid turns a
 * coordinate into a map pixel point. It interpolates between grid nodes when the map has a grid
 * table and otherwise uses a rotated linear transform. findGridIndex tries every map in turn. The
 * remaining methods choose season-specific keys, labels, end dates and help text.
 */
package app.lifts;

import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import androidx.appcompat.app.AppCompatDelegate;

import app.work.MultiTypeHolder;

import app.text.TextUtils2;

import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import model.JsonArray;
import model.JsonNode;
import model.JsonNumber;

import geo.Coordinate;
import geo.LocationData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class ResortMap {
    /**
     * The single source for every key read below; most getters use a summer-suffixed key first and
     * fall back to the plain key.
     */
    public Dictionary resortData;
    public Typeface overlayFont;
    public int mapCount;
    /**
     * Holds one GridLayout per entry of getMaps(), with null where the map has no grid file or
     * loading it failed; index i matches gridTransforms.
     */
    public ArrayList grids;
    /**
     * Holds one GridTransform per map, with null where the map has no gridXOrigin or a key is
     * missing or of the wrong type.
     */
    public ArrayList gridTransforms;
    public Dictionary seasonData;
    public boolean hasTrackView;
    public boolean hasLifts;
    public static boolean initialized;
    public int currentYear;
    public Location location;
    public double scale;
    public boolean loggingDownhill;
    public boolean summerSeason;
    public boolean wrapsYear;
    public boolean hasSeasons;
    public boolean hasEndDate;
    /**
     * Filled by seasonRange: primary holds the season start Date and secondary the season end
     * Date.
     */
    public MultiTypeHolder currentSeason;
    public int themeColor;
    public int barTintColor;
    public int tabSelectionColor;
    public int tintColor;
    public int accentColor;
    public ZoneId zone;
    /**
     * Month numbers from 1 to 12, read from the winter or summer entry of seasonDates.
     */
    public int endMonth;
    public int startMonth;
    // Resort switches, read from the same-named keys of the Resort plist by applyTheme.
    public boolean cloudEnabled;
    public boolean shortcutsEnabled;
    public boolean liftDwellDisabled;
    public boolean acceptAnyTrack;
    public boolean useSuspendedMessage;
    public boolean liftReportsEnabled;
    public int selectedColor;
    public int unselectedColor;
    public int backgroundColor;

    /**
     * Recomputes every season-dependent field. It must run again after the season preference or
     * resortData changes, as reset does.
     */
    public final void applyTheme() {
        String themeValue;
        // The assignment inside the condition sets summerSeason. Every season choice below depends
        // on it.
        // pref_season is stored as the string "0" or "1".
        if (this.summerSeason = AppPrefs.getBoolFromString("pref_season")) {
            // When the season is summer the summer key is tried first; in winter, or when that key
            // is absent, the plain key is used.
            themeValue = this.resortData.getString("themeColorSummer");
        } else {
            themeValue = null;
        }
        if (themeValue == null) {
            themeValue = this.resortData.getString("themeColor");
        }
        this.themeColor = DataUtils.parseColor(themeValue);
        String tintValue;
        if (this.summerSeason) {
            tintValue = this.resortData.getString("tintColorSummer");
        } else {
            tintValue = null;
        }
        if (tintValue == null) {
            tintValue = this.resortData.getString("tintColor");
        }
        this.tintColor = DataUtils.parseColor(tintValue);
        final String accent = this.resortData.getString("myTracksAccentColor");
        if (accent != null) {
            this.accentColor = DataUtils.parseColor(accent);
        }
        else {
            // Used when the resort defines no accent colour.
            this.accentColor = DataUtils.parseColor("#f15b22");
        }
        String barThemeValue;
        if (this.summerSeason) {
            barThemeValue = this.resortData.getString("barThemeColorSummer");
        } else {
            barThemeValue = null;
        }
        if (barThemeValue == null) {
            barThemeValue = this.resortData.getString("barThemeColor");
        }
        if (barThemeValue != null) {
            DataUtils.parseColor(barThemeValue);
        }
        String barTintValue;
        if (this.summerSeason) {
            barTintValue = this.resortData.getString("barTintColorSummer");
        } else {
            barTintValue = null;
        }
        if (barTintValue == null) {
            barTintValue = this.resortData.getString("barTintColor");
        }
        if (barTintValue != null) {
            this.barTintColor = DataUtils.parseColor(barTintValue);
        } else {
            // Without a bar tint key, the bar tint follows tintColor, which has already had its
            // summer fallback applied.
            this.barTintColor = this.tintColor;
        }
        final String selection = this.resortData.getString("tabBarSelectionColor");
        if (selection != null) {
            this.tabSelectionColor = DataUtils.parseColor(selection);
        } else {
            // The mask ANDs the alpha byte with 0x88 and keeps the RGB bytes, so an opaque
            // 0xFF2266AA becomes 0x882266AA.
            this.tabSelectionColor = this.barTintColor & 0x88FFFFFF;
        }
        this.cloudEnabled = this.resortData.getBoolean("cloudEnabled");
        this.shortcutsEnabled = this.resortData.getBoolean("shortcutsEnabled");
        this.liftDwellDisabled = this.resortData.getBoolean("liftDwellDisabled");
        this.acceptAnyTrack = this.resortData.getBoolean("acceptAnyTrack");
        this.useSuspendedMessage = this.resortData.getBoolean("useSuspendedMessage");
        this.liftReportsEnabled = this.resortData.getBoolean("liftReportsEnabled");
        // Without their own keys, map buttons use the tint and grey, and the section background
        // the theme colour.
        final String selected = this.resortData.getString("selectedColor");
        this.selectedColor = selected != null ? DataUtils.parseColor(selected) : this.tintColor;
        final String unselected = this.resortData.getString("unselectedColor");
        this.unselectedColor = unselected != null ? DataUtils.parseColor(unselected) : 0xFF888888;
        final String background = this.resortData.getString("backgroundColor");
        this.backgroundColor = background != null ? DataUtils.parseColor(background) : this.themeColor;
        // getMaps depends on summerSeason, which is why the maps are read only after the season
        // has been set above.
        this.mapCount = this.getMaps().items.size();
        this.grids = new ArrayList(this.mapCount);
        this.gridTransforms = new ArrayList(this.mapCount);
        // grids and gridTransforms get one entry per map on each pass, even on failure, so the two
        // lists stay aligned by map index.
        for (int i = 0; i < this.mapCount; ++i) {
            final Dictionary dictionary = (Dictionary) this.getMaps().get(i);
            final JsonNode gridFile = dictionary.get("gridFile");
            GridLayout gridLayout = null;
            if (gridFile != null) {
                try {
                    // An empty grid file name leaves this map without a grid, although its
                    // transform is still built.
                    if (!gridFile.toString().isEmpty()) {
                        try (final InputStream stream = ResortApplication.appContext.getAssets().open("grids/" + gridFile + ".txt");
                             final BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                        // The "grid" point gives the node count, with x as columns and y as rows.
                        final PointF size = DataUtils.toPoint(dictionary.get("grid"));
                        final double originX = ((JsonNumber) dictionary.get("gridXOrigin")).doubleValue();
                        final double originY = ((JsonNumber) dictionary.get("gridYOrigin")).doubleValue();
                        final GridLayout layout = new GridLayout();
                        layout.columns = (int) size.x;
                        layout.rows = (int) size.y;
                        layout.cellSize = ((CellSize) dictionary.get("gridSpacing")).value;
                        // A file with more valid lines than columns times rows overflows this
                        // array. The exception is caught below and the map keeps no grid.
                        layout.cells = new Bounds[(int) size.x * (int) size.y];
                        int index = 0;
                        String line;
                        // each valid line holds the two tab-separated map coordinates of the next grid node
                        while ((line = reader.readLine()) != null) {
                            final String[] parts = line.split("\t");
                            if (parts.length != 2) {
                                continue;
                            }
                            final Bounds node = new Bounds();
                            final double spacing = layout.cellSize;
                            final int rows = layout.rows;
                            // Nodes fill the grid column by column: index / rows is the column and
                            // index % rows is the row. Example: rows 3, spacing 50, origin (1000,
                            // 2000), index 4 gives column 1 and row 1, so minX is 1050 and minY is
                            // 2050. maxX and maxY hold the map point read from the line.
                            node.minX = index / rows * spacing + originX;
                            node.minY = spacing * (index % rows) + originY;
                            node.maxX = Double.parseDouble(parts[0]);
                            node.maxY = Double.parseDouble(parts[1]);
                            layout.cells[index++] = node;
                        }
                        gridLayout = layout;
                        }
                    }
                }
                catch (Exception ex) {
                    gridLayout = null;
                }
            }
            this.grids.add(gridLayout);
            this.gridTransforms.add(buildGridTransform(dictionary));
        }
        if (!ResortApplication.offlineMode) {
            // In AppCompatDelegate, 2 is MODE_NIGHT_YES and 1 is MODE_NIGHT_NO, so summer selects
            // night mode and winter day mode.
            final int nightMode = this.summerSeason ? 2 : 1;
            if (nightMode != 1 && nightMode != 2) {
                Log.d("AppCompatDelegate", "setDefaultNightMode() called with an unknown mode");
            } else if (AppCompatDelegate.getDefaultNightMode() != nightMode) {
                AppCompatDelegate.setDefaultNightMode(nightMode);
            }
            this.seasonData = (Dictionary) DataUtils.loadPlist(null, this.summerSeason ? "MasterViews_summer" : "MasterViews");
            final JsonArray jsonArray = (JsonArray) this.seasonData.get("viewItems");
            // Both flags are cleared before the scan, so tabs left over from the other season's
            // list cannot keep them set.
            this.hasTrackView = (this.hasLifts = false);
            // The scan runs backwards, so removing entry j does not shift entries that have not
            // been visited yet.
            for (int j = jsonArray.items.size() - 1; j >= 0; --j) {
                final String controllerName = ((Dictionary) jsonArray.get(j)).getString("controllerName");
                // The info tab is removed unless the season list sets emergencyButtonSingle.
                if (controllerName.equals("InfoViewController") && !this.seasonData.getBoolean("emergencyButtonSingle")) {
                    jsonArray.remove(j);
                }
                else if (controllerName.equals("TrackViewController")) {
                    this.hasTrackView = true;
                }
                else if (controllerName.equals("LiftsViewController")) {
                    this.hasLifts = true;
                }
            }
            ResortApplication.reloadViews();
        }
        // Downhill logging applies only in summer, and only when the resort does not set
        // summerLoggingDownhill.
        this.loggingDownhill = (this.summerSeason && !this.resortData.getBoolean("summerLoggingDownhill"));
        // Entry 1 of seasonDates holds the summer months and entry 0 the winter months.
        final Dictionary seasonDates = this.resortData.getArray("seasonDates").getDictionary(this.summerSeason ? 1 : 0);
        this.startMonth = seasonDates.getInt("startMonth");
        this.endMonth = seasonDates.getInt("endMonth");
        final Date now = new Date();
        // Reuses the shared DataUtils calendar; each setTime call overwrites whatever date it
        // held.
        final Calendar calendar = DataUtils.calendar;
        calendar.setTime(now);
        this.currentSeason = this.seasonRange(calendar.get(1));
        calendar.setTime((Date) this.currentSeason.primary);
        // Field 1 is Calendar.YEAR, so currentYear is the year the current season started, not
        // necessarily today's year.
        this.currentYear = calendar.get(1);
    }

    /**
     * The summer list is used only in summer and only when it is non-empty; otherwise villageMaps
     * is returned, which may be null.
     */
    public final JsonArray getVillageMaps() {
        final Dictionary resortData = this.resortData;
        JsonArray summerMaps;
        if (this.summerSeason) {
            summerMaps = (JsonArray) resortData.get("summerVillageMaps");
        }
        else {
            summerMaps = null;
        }
        if (summerMaps != null && summerMaps.items.size() != 0) {
            return summerMaps;
        }
        return (JsonArray) resortData.get("villageMaps");
    }

    public final boolean isInSeason() {
        final Dictionary resortData = this.resortData;
        if (this.hasSeasons) {
            final Calendar instance = Calendar.getInstance();
            // When both configured dates parse, the check compares day-of-year values (Calendar
            // field 6) and ignores years.
            final Date winterStart = IsoDates.parseIsoDate(ResortApplication.configDict.getString("winterSeasonStart"));
            final Date summerStart = IsoDates.parseIsoDate(ResortApplication.configDict.getString("summerSeasonStart"));
            if (winterStart != null && summerStart != null) {
                final int today = instance.get(6);
                instance.setTime(winterStart);
                final int winterDay = instance.get(6);
                instance.setTime(summerStart);
                final int summerDay = instance.get(6);
                final boolean hemisphere = resortData.getBoolean("hemisphere");
                final boolean b = true;
                // Depending on the hemisphere flag, the closed range from the winter day to the
                // summer day is either out of season, or is the only in-season stretch.
                if (hemisphere) {
                    if (today >= winterDay && today <= summerDay) {
                        return false;
                    }
                }
                else if (today >= winterDay || today <= summerDay) {
                    return false;
                }
                return b;
            }
            // Without both dates, the check looks 15 days ahead (field 5 is DAY_OF_MONTH) and
            // tests that month, counted 1 to 12, against the winter entry of seasonDates.
            instance.add(5, 15);
            final int month = instance.get(2) + 1;
            final Dictionary dictionary = (Dictionary) ((JsonArray) resortData.get("seasonDates")).get(0);
            boolean b2;
            if (this.wrapsYear) {
                if (month >= ((JsonNumber) dictionary.get("startMonth")).intValue() && month <= ((JsonNumber) dictionary.get("endMonth")).intValue()) {
                    b2 = false;
                }
                else {
                    b2 = true;
                }
            }
            else if (month < ((JsonNumber) dictionary.get("startMonth")).intValue() && month > ((JsonNumber) dictionary.get("endMonth")).intValue()) {
                b2 = true;
            }
            else {
                b2 = false;
            }
            return b2;
        }
        boolean b3;
        // When the resort has no seasons, the answer is simply whether a fixedSummer key exists.
        if (resortData.get("fixedSummer") != null) {
            b3 = true;
        }
        else {
            b3 = false;
        }
        return b3;
    }

    /**
     * Builds the start and end of the season that contains today, based on the given year.
     */
    public final MultiTypeHolder seasonRange(final int year) {
        final int endMonth = this.endMonth;
        final int startMonth = this.startMonth;
        int yearOffset;
        // A season whose end month comes before its start month crosses New Year, so it ends in
        // the following year.
        if (endMonth < startMonth) {
            yearOffset = 1;
        }
        else {
            yearOffset = 0;
        }
        int startYear = year;
        // If this year's season start is still in the future, the current season began the year
        // before. Example: start 11, end 4, year 2024, today in February gives a start in month 11
        // of 2023 and an end in month 5 of 2024.
        if (DataUtils.dateOf(1, startMonth, year).after(new Date())) {
            startYear = year - 1;
        }
        final Date start = DataUtils.dateOf(1, this.startMonth, startYear);
        // The end is taken at endMonth + 1, so the whole of the end month falls inside the range.
        final Date end = DataUtils.dateOf(1, this.endMonth + 1, startYear + yearOffset);
        final MultiTypeHolder multiTypeHolder = new MultiTypeHolder(22);
        multiTypeHolder.primary = start;
        multiTypeHolder.secondary = end;
        return multiTypeHolder;
    }

    /**
     * Builds the linear projection that sampleGrid falls back to when a map has no grid table.
     */
    public static GridTransform buildGridTransform(final Dictionary dictionary) {
        if (dictionary.get("gridXOrigin") == null) {
            return null;
        }
        try {
            final GridTransform gridTransform = new GridTransform();
            gridTransform.mapRect = DataUtils.toRect(dictionary.get("mapRect"));
            // northRotation is stored in degrees; it is negated and converted to radians for
            // projectPoint.
            gridTransform.rotation = -Math.toRadians(dictionary.getDouble("northRotation"));
            gridTransform.originX = ((JsonNumber) dictionary.get("gridXOrigin")).doubleValue();
            gridTransform.originY = ((JsonNumber) dictionary.get("gridYOrigin")).doubleValue();
            gridTransform.pixelsPerMeterX = ((CellSize) dictionary.get("hPixelsPerMeter")).value;
            gridTransform.pixelsPerMeterY = ((CellSize) dictionary.get("vPixelsPerMeter")).value;
            gridTransform.baseX = ((JsonNumber) dictionary.get("basePointX")).doubleValue();
            gridTransform.baseY = ((JsonNumber) dictionary.get("basePointY")).doubleValue();
            return gridTransform;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Maps each display label to its position as a string. When b is true the "All … Seasons"
     * entry takes "0" and the years are numbered from "1".
     */
    public final Dictionary buildSeasonOptions(final ArrayList list, final boolean b) {
        final Dictionary dictionary = new Dictionary();
        String prefix = "";
        // Without seasons the labels carry no season prefix.
        if (this.hasSeasons) {
            if (this.summerSeason) {
                prefix = "Summer ";
            }
            else {
                prefix = "Winter ";
            }
        }
        int n = 0;
        if (b) {
            dictionary.put("All " + prefix + "Seasons", "0");
            n = 1;
        }
        for (final Object entry : list) {
            final String key = String.format("%d", n);
            ++n;
            final Integer value = (Integer) entry;
            String label = String.format("%d", value);
            // Exactly one season gets a year range, and wrapsYear decides which. Example: for 2023
            // without wrapsYear, winter gives "Winter 2023–2024" and summer gives "Summer 2023".
            if (this.wrapsYear) {
                if (this.summerSeason) {
                    label = label.concat(String.format("–%d", value + 1));
                }
            }
            else if (!this.summerSeason) {
                label = label.concat(String.format("–%d", value + 1));
            }
            dictionary.put(prefix + label, key);
        }
        return dictionary;
    }

    /**
     * Returns 0 when the date's month falls outside the current season. Otherwise it returns the
     * year in which that season started.
     */
    public final int seasonYearOf(final Date date) {
        final Calendar calendar = DataUtils.calendar;
        calendar.setTime(date);
        final int month = calendar.get(2) + 1;
        boolean b;
        if (this.wrapsYear) {
            if (this.summerSeason) {
                // The && form can hold only for a season that crosses New Year, and it catches the
                // gap between endMonth and startMonth. The || form fits a season that stays within
                // one year.
                b = (month < this.startMonth && month > this.endMonth);
            }
            else {
                b = (month < this.startMonth || month > this.endMonth);
            }
        }
        else if (this.summerSeason) {
            b = (month < this.startMonth || month > this.endMonth);
        }
        else {
            b = (month < this.startMonth && month > this.endMonth);
        }
        if (b) {
            return 0;
        }
        calendar.setTime(date);
        final int year = calendar.get(1);
        // Example: start 11, end 4, a date in February 2024 is in season, and month 11 of 2024 is
        // still ahead of it, so the result is 2023.
        if (DataUtils.dateOf(1, this.startMonth, year).after(date)) {
            return year - 1;
        }
        return year;
    }

    /**
     * n is the map index. The offset from the first node's grid coordinate, divided by cellSize,
     * gives the cell's column and row. Example: cellSize 50, first node (1000, 2000), coordinate
     * (1075, 2030) gives column 1 and row 0.
     */
    public final PointF sampleGrid(final Coordinate coordinate, final int n) {
        final GridLayout gridLayout = (GridLayout) this.grids.get(n);
        if (gridLayout != null && coordinate != null) {
            final Bounds[] cells = gridLayout.cells;
            final int column = (int) ((coordinate.x - cells[0].minX) / gridLayout.cellSize);
            final int row = (int) ((coordinate.y - cells[0].minY) / gridLayout.cellSize);
            // The cell's far column and far row must also exist, so a point in the last row or
            // column, or outside the grid, yields (0, 0).
            if (column >= 0 && column + 1 < gridLayout.columns && row >= 0 && row + 1 < gridLayout.rows) {
                // With the column-major layout and rows = 3, column 1 and row 0 give base 3,
                // nextRow 4, nextColumn 6 and diagonal 7.
                final int base = column * gridLayout.rows + row;
                final int nextRow = base + 1;
                final int nextColumn = gridLayout.rows + base;
                final int diagonal = nextColumn + 1;
                // interpolate only when all four surrounding nodes are mapped
                if (cells[base].maxX != 0.0 && cells[nextColumn].maxX != 0.0 && cells[nextRow].maxX != 0.0 && cells[diagonal].maxX != 0.0) {
                    final PlaceLocation triangulate = triangulate(coordinate, cells[base], cells[nextColumn], cells[nextRow]);
                    final PlaceLocation triangulate2 = triangulate(coordinate, cells[diagonal], cells[nextRow], cells[nextColumn]);
                    // The two triangle results are blended, the first weighted by its radius
                    // divided by the sum of both radii.
                    final double weight = triangulate.radius / (triangulate2.radius + triangulate.radius);
                    return new PointF((float)(triangulate2.location.x * (1.0 - weight) + triangulate.location.x * weight), (float)(triangulate2.location.y * (1.0 - weight) + triangulate.location.y * weight));
                }
            }
        }
        else if (this.gridTransforms.get(n) != null) {
            return projectPoint(coordinate, (GridTransform) this.gridTransforms.get(n));
        }
        // An empty PointF (0, 0) is the "not on this map" result that findGridIndex tests for.
        return new PointF();
    }

    public final LocationData findGridIndex(final Coordinate coordinate) {
        final LocationData locationData = new LocationData();
        // Maps are tried from the highest index down, and the first hit wins, so later maps take
        // priority.
        int i = this.grids.size();
        while (--i >= 0) {
            final PointF sampleGrid = this.sampleGrid(coordinate, i);
            // A result with x or y exactly 0 counts as a miss. If no map matches, the LocationData
            // keeps its defaults.
            if (sampleGrid.x != 0.0f && sampleGrid.y != 0.0f) {
                locationData.point = sampleGrid;
                locationData.mapIndex = i;
                break;
            }
        }
        return locationData;
    }

    // maps a coordinate through the triangle of grid nodes (bounds, bounds2, bounds3)
    public static PlaceLocation triangulate(final Coordinate coordinate, final Bounds bounds, final Bounds bounds2, final Bounds bounds3) {
        final PlaceLocation placeLocation = new PlaceLocation();
        final Coordinate location = new Coordinate();
        placeLocation.location = location;
        // dx and dy give the coordinate's offset from the first node, in grid units.
        final double dx = coordinate.x - bounds.minX;
        final double dy = coordinate.y - bounds.minY;
        final double spanX = bounds2.minX - bounds.minX;
        final double spanY = bounds3.minY - bounds.minY;
        final double sqrt = Math.sqrt(dx * dx + dy * dy);
        final double atan2 = Math.atan2(coordinate.y - bounds.minY, coordinate.x - bounds.minX);
        final double toRadians = Math.toRadians(135.0);
        final double sin = Math.sin(toRadians - atan2);
        final double toRadians2 = Math.toRadians(45.0);
        // factor scales that offset, using the distance and the angle measured against 135°, so
        // that the scaled point meets the edge between the other two nodes.
        final double factor = (bounds2.minX - bounds.minX) / (sqrt * (sin / Math.sin(toRadians2)));
        final double projectedX = (coordinate.x - bounds.minX) * factor + bounds.minX;
        final double projectedY = bounds.minY + (coordinate.y - bounds.minY) * factor;
        final double offsetX = bounds2.minX - projectedX;
        final double offsetY = projectedY - bounds2.minY;
        // ratio is how far along that edge the scaled point lies, measured against the edge length
        // between the two grid nodes.
        final double ratio = Math.sqrt(offsetX * offsetX + offsetY * offsetY) / Math.sqrt(spanY * spanY + spanX * spanX);
        // The map points of the two edge nodes are interpolated by ratio, then scaled back toward
        // the first node's map point by factor.
        final double edgeX = bounds2.maxX - (bounds2.maxX - bounds3.maxX) * ratio;
        location.x = (edgeX - bounds.maxX) / factor + bounds.maxX;
        location.y = ((bounds3.maxY - bounds2.maxY) * ratio + bounds2.maxY - bounds.maxY) / factor + bounds.maxY;
        // The magnitude of factor is returned as the weight that sampleGrid uses to blend the two
        // triangles.
        placeLocation.radius = Math.abs(factor);
        return placeLocation;
    }

    /**
     * Example: rotation 0, 2 pixels per metre on both axes, origin (1000, 2000), base (100, 400),
     * coordinate (1010, 2005) gives dx 20 and dy −10, so the result is (120, 390).
     */
    public static PointF projectPoint(final Coordinate coordinate, final GridTransform gridTransform) {
        final double dx = (coordinate.x - gridTransform.originX) * gridTransform.pixelsPerMeterX;
        // Grid y is negated before rotation, so a larger grid y moves the point up the map.
        final double dy = -(coordinate.y - gridTransform.originY) * gridTransform.pixelsPerMeterY;
        final double rotatedX = Math.cos(gridTransform.rotation) * dx + Math.sin(gridTransform.rotation) * dy;
        final double rotatedY = -dx * Math.sin(gridTransform.rotation) + Math.cos(gridTransform.rotation) * dy;
        final double px = rotatedX + gridTransform.baseX;
        final double py = rotatedY + gridTransform.baseY;
        final RectF mapRect = gridTransform.mapRect;
        // Only points strictly inside the map rectangle's width and height are accepted; anything
        // else, edges included, yields (0, 0).
        if (px > 0.0 && px < mapRect.right - mapRect.left && py > 0.0 && py < mapRect.bottom - mapRect.top) {
            return new PointF((float)px, (float)py);
        }
        return new PointF();
    }

    public final JsonArray getMaps() {
        // Each map entry's index in this array is the index used by grids, gridTransforms,
        // sampleGrid and findGridIndex.
        return (JsonArray) this.resortData.get(this.summerSeason ? "summerMaps" : "winterMaps");
    }

    public final String getCountryCode() {
        String prefix;
        if (this.summerSeason) {
            prefix = "Code_summer";
        }
        else {
            prefix = "Code";
        }
        // Example: in summer with country "AT" the result is "Code_summer_AT".
        return TextUtils2.concat(prefix, "_", this.resortData.getString("country"));
    }

    /**
     * The village maps; each entry's "mapKey" names a contact's entry in its "coordinates".
     */
    public final JsonArray getMapKeys() {
        return this.getVillageMaps();
    }

    /**
     * The bundled help page (assets help/<name>.html) for the current season.
     */
    public final String getHelpFileName() {
        return this.summerSeason ? "Help_summer" : "Help";
    }

    /**
     * The privacy notice, shown as the in-app help text.
     */
    public final String getHelpContent() {
        return this.getPrivacyHtml();
    }

    /**
     * Drops the loaded font and applies the season again after a session reset.
     */
    public final void reset() {
        this.overlayFont = null;
        this.applyTheme();
    }

    public final String getContactsId() {
        return this.resortData.getString("contactsID");
    }

    public final Typeface getOverlayFont() {
        final Dictionary resortData = this.resortData;
        // The font is loaded lazily and cached until reset clears it. A null load is tried again
        // on the next call.
        if (resortData.get("overlayFont") != null && this.overlayFont == null) {
            this.overlayFont = DataUtils.loadTypeface(resortData.getString("overlayFont"));
        }
        return this.overlayFont;
    }

    public final boolean isEnded() {
        // 3888000000 ms is 45 days, so by default the resort ends 45 days after its endDate.
        final long time = ((DateFormats) this.resortData.get("endDate")).date.getTime();
        Date resolvedEndDate = new Date(3888000000L + time);
        final Date configured = IsoDates.parseIsoDate(ResortApplication.configDict.getString("endDate"));
        // a configured end date counts only if it lies in the year after the resort's end date and past the default
        if (configured != null && configured.before(new Date(31536000000L + time))) {
            if (configured.after(resolvedEndDate)) {
                resolvedEndDate = configured;
            }
        }
        return resolvedEndDate.before(new Date());
    }

    public final String getDisplayName() {
        return this.resortData.get("displayName").toString();
    }

    public final String getResortName() {
        return this.resortData.get("resortName").toString();
    }

    public final String getPrivacyHtml() {
        final String content = DataUtils.readAsset("help/Privacy_lb.html");
        final Dictionary resortData = this.resortData;
        // String.replace substitutes every occurrence of each placeholder. A missing resortName or
        // privacyPolicy passes null, and String.replace then throws a NullPointerException.
        return content.replace("%$$$", resortData.getString("resortName")).replace("%###", resortData.getString("privacyPolicy"));
    }

    /**
     * Pairs each statistic key with a boolean flag.
     */
    public static Dictionary defaultStats() {
        final Dictionary dictionary = new Dictionary();
        // Theme 17 gets only the day and track counts; every other theme gets all six statistics.
        if (ResortApplication.themeId == 17) {
            dictionary.put(true, "total_days_skied");
            dictionary.put(false, "total_tracks");
            return dictionary;
        }
        dictionary.put(true, "total_distance_vertical");
        dictionary.put(true, "total_distance_surface");
        dictionary.put(false, "speed_max");
        dictionary.put(false, "speed_average");
        dictionary.put(true, "total_days_skied");
        dictionary.put(true, "total_tracks");
        return dictionary;
    }
}
