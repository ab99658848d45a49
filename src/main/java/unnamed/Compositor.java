/*
 * Stores per-property rules for the node graph and answers lookups for a given source node,
 * z-order position and sink. set replaces or adds a rule in one of the property's three lists,
 * stamps it with a rising sequence number and then tells every registered CompositionListener. get
 * and the typed getters search those lists through bestRule and fall back to a default when
 * nothing matches. Four properties have their lists created up front and exposed as public fields;
 * any other property name gets its lists the first time it is set or read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;

/**
 * The property store of the node graph. Each property is kept as rules in three lists: rules for
 * one source node, rules for one z-order position and rules for one sink. A rule may name the sink
 * it holds for; a rule without one holds for every sink. When several rules match, a source rule
 * wins over an order rule and that over a sink rule; among equals the exact sink wins, then the
 * rule set last.
 */
public class Compositor {
    public static final int TYPE_LAYOUT = 257;
    public static final int TYPE_SHADER = 258;
    public static final int INVALID_COLOR = -1;
    /** The sink under which shader rules are kept. */
    public static final Object shaderContext = new Object();

    static final String X = "x", Y = "y", WIDTH = "width", HEIGHT = "height", ROTATION = "rotation",
            FLIP_V = "flipV", FLIP_H = "flipH", HIDDEN = "hidden", OPACITY = "opacity", BK_COLOR = "bkColor",
            VIEW_BOX_X = "viewBoxX", VIEW_BOX_Y = "viewBoxY", VIEW_BOX_WIDTH = "viewBoxWidth",
            VIEW_BOX_HEIGHT = "viewBoxHeight", VIEW_BOX_ENABLED = "viewBoxEnabled", VIEW_BOX_QUEUE = "viewBoxQueue";

    /** One rule: for the key (a node, an Integer z-order or a sink) and the sink, the value. */
    static final class Rule {
        final Object key;
        final Object sink;
        final Object value;
        /**
         * Grows by one on each set, so a higher value means a rule set later; bestRule and
         * matchPriority use it to break ties.
         */
        final long sequence;

        Rule(Object aKey, Object aSink, Object aValue, long aSequence) {
            key = aKey;
            sink = aSink;
            value = aValue;
            sequence = aSequence;
        }
    }

    /**
     * A plain holder whose fields match the property names; this class itself neither fills nor
     * reads one.
     */
    public class LayerParams {
        public double x;
        public double y;
        public double width;
        public double height;
        public double rotation;
        public boolean fixedRatioWidth;
        public boolean fixedRatioHeight;
        public boolean flipV;
        public boolean flipH;
        public boolean hidden;
        public int bkColor;
        public double viewBoxX;
        public double viewBoxY;
        public double viewBoxWidth;
        public double viewBoxHeight;
        public boolean viewBoxEnabled;
        public Queue<ViewBox> viewBoxQueue;
    }

    /**
     * These lists are the same objects that the constructor puts in the map, so rules added with
     * set show up here and can be passed straight to matchPriority or findRuleValue.
     */
    public final ArrayList<Rule> fixedRatioWidthSourceRules = new ArrayList<Rule>();
    public final ArrayList<Rule> fixedRatioWidthOrderRules = new ArrayList<Rule>();
    public final ArrayList<Rule> fixedRatioWidthSinkRules = new ArrayList<Rule>();
    public final ArrayList<Rule> fixedRatioHeightSourceRules = new ArrayList<Rule>();
    public final ArrayList<Rule> fixedRatioHeightOrderRules = new ArrayList<Rule>();
    public final ArrayList<Rule> fixedRatioHeightSinkRules = new ArrayList<Rule>();
    public final ArrayList<Rule> vertexShaderSourceRules = new ArrayList<Rule>();
    public final ArrayList<Rule> vertexShaderOrderRules = new ArrayList<Rule>();
    public final ArrayList<Rule> vertexShaderSinkRules = new ArrayList<Rule>();
    public final ArrayList<Rule> fragmentShaderSourceRules = new ArrayList<Rule>();
    public final ArrayList<Rule> fragmentShaderOrderRules = new ArrayList<Rule>();
    public final ArrayList<Rule> fragmentShaderSinkRules = new ArrayList<Rule>();

    /**
     * Maps a property name to its lists in the order source, z-order, sink; the map object is also
     * the lock that set, remove and rulesOf take.
     */
    private final HashMap<String, ArrayList<Rule>[]> rules = new HashMap<String, ArrayList<Rule>[]>();
    private final ArrayList<CompositionListener> listeners = new ArrayList<CompositionListener>();
    private long sequence;

    @SuppressWarnings("unchecked")
    public Compositor() {
        rules.put("fixedRatioWidth", new ArrayList[] {fixedRatioWidthSourceRules, fixedRatioWidthOrderRules, fixedRatioWidthSinkRules});
        rules.put("fixedRatioHeight", new ArrayList[] {fixedRatioHeightSourceRules, fixedRatioHeightOrderRules, fixedRatioHeightSinkRules});
        rules.put("vertexShader", new ArrayList[] {vertexShaderSourceRules, vertexShaderOrderRules, vertexShaderSinkRules});
        rules.put("fragmentShader", new ArrayList[] {fragmentShaderSourceRules, fragmentShaderOrderRules, fragmentShaderSinkRules});
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Rule>[] rulesOf(String property) {
        synchronized (rules) {
            ArrayList<Rule>[] lists = rules.get(property);
            // An unknown property name is not an error: reading it creates three empty lists, so
            // lookups return the default.
            if (lists == null) {
                lists = new ArrayList[] {new ArrayList<Rule>(), new ArrayList<Rule>(), new ArrayList<Rule>()};
                rules.put(property, lists);
            }
            return lists;
        }
    }

    /**
     * Sets a property. kind 0 keys it by source node, 1 by z-order (an Integer), 2 by sink. A rule
     * for the same key and sink is replaced.
     */
    public void set(String property, int kind, Object key, Object sink, Object value) {
        // kind indexes the three lists directly, so a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException before anything changes.
        ArrayList<Rule> list = rulesOf(property)[kind];
        synchronized (rules) {
            synchronized (list) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    Rule rule = list.get(i);
                    // Keys are matched by equals, so two equal Integer z-orders hit the same rule,
                    // while sinks are matched by identity, with null meaning every sink.
                    if (rule.key.equals(key) && rule.sink == sink)
                        list.remove(i);
                }
                list.add(new Rule(key, sink, value, ++sequence));
            }
        }
        // Any property whose name ends in "Shader", such as vertexShader, reports TYPE_SHADER;
        // every other one, including x or opacity, reports TYPE_LAYOUT.
        int type = property.endsWith("Shader") ? TYPE_SHADER : TYPE_LAYOUT;
        ArrayList<CompositionListener> targets;
        // Listeners are called on a copy taken under the lock and outside the rule locks, so a
        // listener may add or remove listeners during the callback without disturbing the loop.
        synchronized (listeners) {
            targets = new ArrayList<CompositionListener>(listeners);
        }
        for (CompositionListener listener : targets)
            listener.onLayoutUpdated(type);
    }

    /** Drops every rule that names the node, as key or as sink. */
    public void remove(Object node) {
        // Comparison here is by identity, and unlike set this sends no notification to the
        // listeners.
        synchronized (rules) {
            for (ArrayList<Rule>[] lists : rules.values()) {
                for (ArrayList<Rule> list : lists) {
                    synchronized (list) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (list.get(i).key == node || list.get(i).sink == node)
                                list.remove(i);
                        }
                    }
                }
            }
        }
    }

    private static Rule bestRule(Object source, int zOrder, Object sink, ArrayList<Rule>[] lists) {
        // The z-order is boxed, so its slot is never null and order rules are always searched,
        // even when getBkColor passes -1; a null source or sink skips its list.
        Object[] keys = {source, Integer.valueOf(zOrder), sink};
        // Kinds are tried in order, and the first kind with any matching rule decides, even if a
        // later kind holds a newer or sink-specific rule: a source rule for every sink set at
        // sequence 5 beats an order rule for this exact sink set at sequence 9.
        for (int kind = 0; kind < lists.length && kind < keys.length; kind++) {
            if (lists[kind] == null || keys[kind] == null)
                continue;
            Rule best = null;
            synchronized (lists[kind]) {
                for (Rule rule : lists[kind]) {
                    if (!rule.key.equals(keys[kind]) || (rule.sink != null && rule.sink != sink))
                        continue;
                    // Within one kind a sink-specific rule replaces a general one, and between two
                    // of the same specificity the higher sequence wins: for sink S, a general rule
                    // at sequence 7 loses to an S rule at sequence 3.
                    if (best == null || (best.sink == null && rule.sink != null)
                            || ((best.sink == null) == (rule.sink == null) && rule.sequence > best.sequence))
                        best = rule;
                }
            }
            if (best != null)
                return best;
        }
        return null;
    }

    /**
     * The rank of the rule that decides for the source on the sink: lower ranks decide first, and
     * no matching rule gives Double.MAX_VALUE.
     */
    @SuppressWarnings("unchecked")
    public static double matchPriority(Object source, int zOrder, Object sink, ArrayList sourceRules,
            ArrayList orderRules, ArrayList sinkRules) {
        ArrayList<Rule>[] lists = new ArrayList[] {sourceRules, orderRules, sinkRules};
        Rule rule = bestRule(source, zOrder, sink, lists);
        if (rule == null)
            return Double.MAX_VALUE;
        // The kind is recovered by identity from the winning key, and each kind is a band of 1e12
        // with general rules pushed 1e11 higher; an order rule for this sink at sequence 4 gives
        // 1e12 - 4 = 999999999996, and a general source rule at sequence 10 gives 1e11 - 10.
        int kind = rule.key == source ? 0 : (rule.key == sink ? 2 : 1);
        return kind * 1e12 + (rule.sink == null ? 1e11 : 0) - rule.sequence;
    }

    @SuppressWarnings("unchecked")
    public static Object findRuleValue(Object source, int zOrder, Object sink, ArrayList[] lists) {
        Rule rule = bestRule(source, zOrder, sink, lists);
        return rule == null ? null : rule.value;
    }

    public Object get(String property, Object source, int zOrder, Object sink, Object defaultValue) {
        Object value = findRuleValue(source, zOrder, sink, rulesOf(property));
        // A rule whose stored value is null looks like no rule, so get returns the default for it.
        return value == null ? defaultValue : value;
    }

    public static boolean isValidColor(int color) {
        return color != INVALID_COLOR;
    }

    public void addListener(CompositionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(CompositionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The getters cast the stored value to the boxed type of their default, so x, y, width,
     * height, rotation and the view-box numbers must be set as Double and opacity as Integer;
     * storing, say, Integer 1 for width throws ClassCastException on read.
     */
    public double getX(Object source, int zOrder, Object sink) { return (Double) get(X, source, zOrder, sink, 0.0); }
    public double getY(Object source, int zOrder, Object sink) { return (Double) get(Y, source, zOrder, sink, 0.0); }
    public double getWidth(Object source, int zOrder, Object sink) { return (Double) get(WIDTH, source, zOrder, sink, 1.0); }
    public double getHeight(Object source, int zOrder, Object sink) { return (Double) get(HEIGHT, source, zOrder, sink, 1.0); }
    public double getRotation(Object source, int zOrder, Object sink) { return (Double) get(ROTATION, source, zOrder, sink, 0.0); }
    public boolean isFixedRatioWidth(Object source, int zOrder, Object sink) { return (Boolean) get("fixedRatioWidth", source, zOrder, sink, false); }
    public boolean isFixedRatioHeight(Object source, int zOrder, Object sink) { return (Boolean) get("fixedRatioHeight", source, zOrder, sink, false); }
    public boolean isFlipV(Object source, int zOrder, Object sink) { return (Boolean) get(FLIP_V, source, zOrder, sink, false); }
    public boolean isFlipH(Object source, int zOrder, Object sink) { return (Boolean) get(FLIP_H, source, zOrder, sink, false); }
    public boolean isHidden(Object source, int zOrder, Object sink) { return (Boolean) get(HIDDEN, source, zOrder, sink, false); }
    public int getOpacity(Object source, int zOrder, Object sink) { return (Integer) get(OPACITY, source, zOrder, sink, 100); }
    /**
     * The background colour is looked up only by z-order -1 and by sink, since the source slot is
     * null; with no rule it returns INVALID_COLOR, which isValidColor rejects.
     */
    public int getBkColor(Object sink) { return (Integer) get(BK_COLOR, null, -1, sink, INVALID_COLOR); }
    public double getViewBoxX(Object source, int zOrder, Object sink) { return (Double) get(VIEW_BOX_X, source, zOrder, sink, 0.0); }
    public double getViewBoxY(Object source, int zOrder, Object sink) { return (Double) get(VIEW_BOX_Y, source, zOrder, sink, 0.0); }
    public double getViewBoxWidth(Object source, int zOrder, Object sink) { return (Double) get(VIEW_BOX_WIDTH, source, zOrder, sink, 1.0); }
    public double getViewBoxHeight(Object source, int zOrder, Object sink) { return (Double) get(VIEW_BOX_HEIGHT, source, zOrder, sink, 1.0); }
    public boolean isViewBoxEnabled(Object source, int zOrder, Object sink) { return (Boolean) get(VIEW_BOX_ENABLED, source, zOrder, sink, false); }

    @SuppressWarnings("unchecked")
    public Queue<ViewBox> getViewBoxQueue(Object source, int zOrder, Object sink) {
        // There is no default queue: without a matching rule this returns null.
        return (Queue<ViewBox>) get(VIEW_BOX_QUEUE, source, zOrder, sink, null);
    }
}
