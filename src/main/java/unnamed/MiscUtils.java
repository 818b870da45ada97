/*
 * Static helpers for string building, layout intrinsics, modifier-local lookup, sp conversion,
 * rounded-rect paths and a few id-to-name tables. The intrinsic helpers come in three families:
 * legacy modifiers (tag 1), node modifiers (tag 2) and list policies (tag 0). Each family wraps
 * its measurables in IntrinsicMeasurableWrapper, builds one-axis constraints, runs a real measure
 * in a DirectionalScope that carries the caller's layout direction, and reads back a width or a
 * height. findModifierLocal climbs the layout tree looking for a provider of a key and falls back
 * to the key's default factory. The methods share no state.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.compose.foundation.layout.LayoutWeightElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class MiscUtils {

    public static String concatStrings(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }

    /**
     * Returns the builder's whole content, not just s and c, so text already in sb is included.
     */
    public static String appendWithChar(StringBuilder sb, String s, char c) {
        sb.append(s);
        sb.append(c);
        return sb.toString();
    }

    /**
     * The first locale is only checked for null; the lowercasing uses loc.
     */
    public static String toLowerCaseLocale(Locale locale, String s, Locale loc) {
        locale.getClass();
        String result = s.toLowerCase(loc);
        result.getClass();
        return result;
    }

    public static StringBuilder concatIntAndString(String prefix, int val, String suffix) {
        // Returns the builder rather than a String, so callers can keep appending, as
        // Card.toString does with concatFiveStrings.
        return new StringBuilder(prefix).append(val).append(suffix);
    }

    public static StringBuilder concatFiveStrings(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s1).append(s2).append(s3).append(s4).append(s5);
    }

    public static void requireNonNegativeInts(int n1, int n2, int n3, int n4, int n5) {
        IntValidator.check(n1);
        IntValidator.check(n2);
        IntValidator.check(n3);
        IntValidator.check(n4);
        IntValidator.check(n5);
    }

    public static void appendLongValue(long l, StringBuilder sb, String s) {
        // The packed value is formatted by PackedValues and appended as an object, followed by the
        // separator string.
        sb.append((Object) PackedValues.format(l));
        sb.append(s);
    }

    /**
     * Returns quietly for null; any non-null argument calls LogUtils.report, which is not given
     * the object.
     */
    public static void failIfNotNull(Object obj) {
        if (obj == null) return;
        LogUtils.report();
    }

    /**
     * The layout info is read while the snapshot returned by makeCurrentNonObservable is current.
     * The finally block restores the previous snapshot and read observer even if the read throws.
     * The item is then scheduled relative to the last visible index, using the loader's item
     * constraints.
     */
    public static PrefetchHandle measureLazyItem(StateHolder ch, int index) {
        TabLoader loader = (TabLoader) ch.state;
        SnapshotRef e = DefaultTransition.current();
        Func1 ftm = e != null ? e.getReadObserver() : null;
        SnapshotRef saved = DefaultTransition.makeCurrentNonObservable(e);
        ListLayoutInfo layoutInfo;
        try {
            layoutInfo = (ListLayoutInfo) loader.layoutInfoState.getValue();
        } finally {
            DefaultTransition.restoreNonObservable(e, saved, ftm);
        }
        int lastVisibleIndex = layoutInfo.lastVisibleIndex;
        SharedLambda cb = new SharedLambda(index, layoutInfo);
        return loader.scheduler.schedule(index, lastVisibleIndex, loader.itemConstraints, cb);
    }

    /**
     * Ids 1 to 10 map to names; any other id, including 0, returns the four-letter string "null",
     * not a null reference.
     */
    public static String jsonTokenTypeName(int id) {
        switch (id) {
            case 1: return "BEGIN_ARRAY";
            case 2: return "END_ARRAY";
            case 3: return "BEGIN_OBJECT";
            case 4: return "END_OBJECT";
            case 5: return "NAME";
            case 6: return "STRING";
            case 7: return "NUMBER";
            case 8: return "BOOLEAN";
            case 9: return "NULL";
            case 10: return "END_DOCUMENT";
            default: return "null";
        }
    }

    /**
     * Same shape as the JSON table: ids 1 to 6 map to names, and anything else returns the string
     * "null".
     */
    public static String networkTypeName(int id) {
        switch (id) {
            case 1: return "NOT_REQUIRED";
            case 2: return "CONNECTED";
            case 3: return "UNMETERED";
            case 4: return "NOT_ROAMING";
            case 5: return "METERED";
            case 6: return "TEMPORARILY_UNMETERED";
            default: return "null";
        }
    }

    public static ModifierChain defaultWeightModifier() {
        // A weight of 1 with fill set to true.
        return new LayoutWeightElement(1.0f, true);
    }

    /**
     * Both attachment checks run before any traversal. The search starts at the parent link of
     * this node's node field and walks upward within each layout node, then moves to the parent
     * layout node's chain tail. The first LocalProviderNode whose provided values contain key
     * wins.
     */
    public static Object findModifierLocal(LocalProviderNode m, LocalKey key) {
        NodeBase node = (NodeBase) m;
        boolean isAttached = node.node.isAttached;
        if (!isAttached) {
            StateChecks.fail("ModifierLocal accessed from an unattached node");
        }
        if (!node.node.isAttached) {
            StateChecks.failTraversal("visitAncestors called on an unattached node");
        }
        NodeBase root = node.node.parent;
        NodeBase searchNode = root;
        LayoutNodeRef layoutNode = ChannelBuilder.requireLayoutNode(m);

        while (layoutNode != null) {
            // Bit 32 in the head's aggregate kind set shows that some node in this chain carries
            // the modifier-local kind, so chains without it are skipped entirely.
            if ((layoutNode.nodes.head.aggregateChildKindSet & 32) != 0) {
                // Walk the modifier chain for this layout node
                NodeBase walk = searchNode;
                for (; walk != null; walk = walk.parent) {
                    if ((walk.kindSet & 32) != 0) {
                        // Traverse the subtree under walk looking for matching modifier local
                        NodeBase subNode = walk;
                        NodeVector set = null;
                        // Explores walk and the nodes it delegates to. A delegating node with
                        // exactly one kind-32 delegate is followed directly, without the stack.
                        // With two or more, all of them go onto set and are popped later. Example:
                        // delegates A(32), B, C(32) make A the current node, then at C push A and
                        // C and clear the current node.
                        while (true) {
                            if (subNode == null) {
                                break;
                            }
                            if (subNode instanceof LocalProviderNode) {
                                LocalProviderNode mod = (LocalProviderNode) subNode;
                                if (mod.getProvidedValues().contains(key)) {
                                    return mod.getProvidedValues().get(key);
                                }
                            } else if ((subNode.kindSet & 32) != 0 && subNode instanceof DelegatingNodeRef) {
                                DelegatingNodeRef delegate = (DelegatingNodeRef) subNode;
                                NodeBase d = delegate.delegate;
                                int count = 0;
                                while (d != null) {
                                    if ((d.kindSet & 32) != 0) {
                                        count++;
                                        if (count == 1) {
                                            subNode = d;
                                        } else {
                                            if (set == null) {
                                                set = new NodeVector(new NodeBase[16]);
                                            }
                                            if (subNode != null) {
                                                set.add(subNode);
                                                subNode = null;
                                            }
                                            set.add(d);
                                        }
                                    }
                                    d = d.child;
                                }
                                if (count == 1) {
                                    continue;
                                }
                            }
                            // Takes the next pending node from set; when this yields null the loop
                            // breaks and the walk moves to the next parent.
                            subNode = ChannelBuilder.pop(set);
                        }
                    }
                }
            }
            // Move to parent layout node
            layoutNode = layoutNode.getParent();
            // A parent without a node chain gets searchNode null, so its modifiers are passed over
            // but the climb continues to its own parent.
            if (layoutNode != null) {
                NodeChain lncc = layoutNode.nodes;
                if (lncc != null) {
                    searchNode = lncc.tail;
                    continue;
                }
            }
            searchNode = null;
        }

        // Reached only when no ancestor provides key; the factory is invoked on each such miss.
        return key.defaultFactory.invoke();
    }

    /**
     * The measurable is wrapped with the bound and dimension so the modifier's normal measure code
     * answers an intrinsic query; the resulting height is the answer.
     */
    public static int nodeMaxIntrinsicHeight(LegacyLayoutModifier m, IntrinsicScope mr, MeasurableNode measurable, int size) {
        ModifierDimension dimension = ModifierDimension.Height;
        ModifierBound bound = ModifierBound.Max;
        IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(measurable, bound, dimension, (byte) 1);
        // Height queries pass the given width as the first argument with flag 13. Width queries
        // pass the given height as the second argument with flag 7.
        long constraints = ConstraintsFactory.createPartial(size, 0, 13);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        return m.measure(scope, query, constraints).getHeight();
    }

    public static int layoutMaxIntrinsicHeight(MeasuringModifierNode m, MeasureScopeBase mr, MeasurableNode measurable, int size) {
        NodeDimension orientation = NodeDimension.Height;
        NodeBound bound = NodeBound.Max;
        IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(measurable, bound, orientation, (byte) 2);
        long fixed = ConstraintsFactory.createPartial(size, 0, 13);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        return m.measure(scope, query, fixed).getHeight();
    }

    /**
     * Each child is wrapped in order and the policy measures the whole list once; an empty list
     * still runs the policy, with no children.
     */
    public static int listMaxIntrinsicHeight(LayoutPolicy list, MeasureScopeBase mr, List measurables, int size) {
        ArrayList items = new ArrayList(measurables.size());
        int n = measurables.size();

        for (int index = 0; index < n; ++index) {
            MeasurableNode item = (MeasurableNode) measurables.get(index);
            IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(item, PolicyBound.Max, PolicyDimension.Height, (byte) 0);
            items.add(query);
        }

        long fixed = ConstraintsFactory.createPartial(size, 0, 13);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        MeasureOutcome measure = list.measure(scope, items, fixed);
        return measure.getHeight();
    }

    public static int nodeMaxIntrinsicWidth(LegacyLayoutModifier m, IntrinsicScope mr, MeasurableNode measurable, int size) {
        ModifierDimension dimension = ModifierDimension.Width;
        ModifierBound bound = ModifierBound.Max;
        IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(measurable, bound, dimension, (byte) 1);
        long constraints = ConstraintsFactory.createPartial(0, size, 7);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        return m.measure(scope, query, constraints).getWidth();
    }

    /**
     * The node-modifier counterpart of nodeMaxIntrinsicWidth, differing only in the enum types and
     * tag 2; FillModifier and BlockGraphicsLayerModifier delegate here.
     */
    public static int layoutMaxIntrinsicWidth(MeasuringModifierNode m, MeasureScopeBase mr, MeasurableNode measurable, int size) {
        NodeDimension dimension = NodeDimension.Width;
        NodeBound bound = NodeBound.Max;

        IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(measurable, bound, dimension, (byte) 2);
        long constraints = ConstraintsFactory.createPartial(0, size, 7);

        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        MeasureOutcome measure = m.measure(scope, query, constraints);
        return measure.getWidth();
    }

    public static int listMaxIntrinsicWidth(LayoutPolicy list, MeasureScopeBase mr, List measurables, int size) {
        ArrayList items = new ArrayList(measurables.size());
        int n = measurables.size();

        for (int i = 0; i < n; ++i) {
            MeasurableNode item = (MeasurableNode) measurables.get(i);
            IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(item, PolicyBound.Max, PolicyDimension.Width, (byte) 0);
            items.add(query);
        }

        long constraints = ConstraintsFactory.createPartial(0, size, 7);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        MeasureOutcome measure = list.measure(scope, items, constraints);
        return measure.getWidth();
    }

    public static int nodeMinIntrinsicHeight(LegacyLayoutModifier m, IntrinsicScope mr, MeasurableNode measurable, int size) {
        ModifierDimension dimension = ModifierDimension.Height;
        ModifierBound bound = ModifierBound.Min;
        IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(measurable, bound, dimension, (byte) 1);
        long constraints = ConstraintsFactory.createPartial(size, 0, 13);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        return m.measure(scope, query, constraints).getHeight();
    }

    public static int layoutMinIntrinsicHeight(MeasuringModifierNode m, MeasureScopeBase mr, MeasurableNode measurable, int size) {
        NodeDimension orientation = NodeDimension.Height;
        NodeBound bound = NodeBound.Min;

        IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(measurable, bound, orientation, (byte) 2);
        long constraints = ConstraintsFactory.createPartial(size, 0, 13);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        MeasureOutcome measure = m.measure(scope, query, constraints);
        return measure.getHeight();
    }

    /**
     * Same steps as listMaxIntrinsicHeight except that each child is wrapped with the Min bound.
     */
    public static int listMinIntrinsicHeight(LayoutPolicy list, MeasureScopeBase mr, List measurables, int size) {
        ArrayList items = new ArrayList(measurables.size());
        int count = measurables.size();

        for (int i = 0; i < count; ++i) {
            MeasurableNode item = (MeasurableNode) measurables.get(i);
            IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(item, PolicyBound.Min, PolicyDimension.Height, (byte) 0);
            items.add(query);
        }

        long constraints = ConstraintsFactory.createPartial(size, 0, 13);
        LayoutDir lc = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, lc);
        MeasureOutcome measured = list.measure(scope, items, constraints);
        return measured.getHeight();
    }

    public static int nodeMinIntrinsicWidth(LegacyLayoutModifier m, IntrinsicScope mr, MeasurableNode measurable, int size) {
        ModifierDimension dimension = ModifierDimension.Width;
        ModifierBound bound = ModifierBound.Min;
        IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(measurable, bound, dimension, (byte) 1);
        long constraints = ConstraintsFactory.createPartial(0, size, 7);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        return m.measure(scope, query, constraints).getWidth();
    }

    public static int layoutMinIntrinsicWidth(MeasuringModifierNode m, MeasureScopeBase mr, MeasurableNode measurable, int size) {
        NodeDimension orientation = NodeDimension.Width;
        NodeBound bound = NodeBound.Min;

        IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(measurable, bound, orientation, (byte) 2);
        long constraints = ConstraintsFactory.createPartial(0, size, 7);
        LayoutDir layoutDirection = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, layoutDirection);
        MeasureOutcome measure = m.measure(scope, query, constraints);
        return measure.getWidth();
    }

    /**
     * Width counterpart of listMinIntrinsicHeight: the given height goes into the constraints and
     * the measured width is returned.
     */
    public static int listMinIntrinsicWidth(LayoutPolicy list, MeasureScopeBase mr, List measurables, int size) {
        ArrayList items = new ArrayList(measurables.size());
        int n = measurables.size();

        for (int i = 0; i < n; ++i) {
            MeasurableNode item = (MeasurableNode) measurables.get(i);
            IntrinsicMeasurableWrapper query = new IntrinsicMeasurableWrapper(item, PolicyBound.Min, PolicyDimension.Width, (byte) 0);
            items.add(query);
        }

        long constraints = ConstraintsFactory.createPartial(0, size, 7);
        LayoutDir dir = mr.getLayoutDirection();
        DirectionalScope scope = new DirectionalScope(mr, dir);
        MeasureOutcome measured = list.measure(scope, items, constraints);
        return measured.getWidth();
    }

    /**
     * An inner chain equal to ComposeScope.INSTANCE returns outer unchanged instead of wrapping.
     * An empty outer is not checked, so it still gets wrapped.
     */
    public static ModifierChain thenModifier(ModifierChain outer, ModifierChain inner) {
        return inner == ComposeScope.INSTANCE ? outer : new CompositeTransform(outer, inner);
    }

    /**
     * Values whose raw unit type differs from the sp tag fail first. Below font scale 1.03 the
     * value is multiplied linearly. From 1.03 upward, a curve from FontScaleConverters is used
     * when one exists, with the linear fallback otherwise. Example: 14 at scale 1.0 gives 14, and
     * at scale 2.0 with no curve gives 28.
     */
    public static float spToPx(long sp, ScreenDensity density) {
        if (!UnitTypes.isSame(TextUnits.getRawType(sp), 4294967296L)) {
            UnitChecks.fail("Only Sp can convert to Px");
        }
        float[] keys = FontScaleConverters.keys;
        float fontScale = density.getFontScale();
        float result;
        if (fontScale >= 1.03f) {
            FontScaleConverter curve = FontScaleConverters.forScale(density.getFontScale());
            float u1 = TextUnits.getValue(sp);
            if (curve != null) {
                return curve.convertSpToDp(u1);
            }
            result = density.getFontScale() * u1;
            return result;
        }
        float u1 = TextUnits.getValue(sp);
        result = density.getFontScale() * u1;
        return result;
    }

    /**
     * Inverse of spToPx, with the same 1.03 threshold. The curve's convertDpToSp is used when
     * available; otherwise px is divided by the font scale. The result is packed with the sp tag,
     * so 28 at scale 2.0 without a curve gives 14.
     */
    public static long pxToSpPacked(float px, ScreenDensity density) {
        float[] keys = FontScaleConverters.keys;
        float fontScale = density.getFontScale();
        float u1Adj;
        if (fontScale >= 1.03f) {
            FontScaleConverter curve = FontScaleConverters.forScale(density.getFontScale());
            if (curve != null) {
                u1Adj = curve.convertDpToSp(px);
                return DpUnits.pack(u1Adj, 4294967296L);
            }
            u1Adj = px / density.getFontScale();
        } else {
            u1Adj = px / density.getFontScale();
        }
        return DpUnits.pack(u1Adj, 4294967296L);
    }

    /**
     * The RectF and the radii array are created once per PathWrapper and reused on later calls.
     * Each corner packs its x radius in the high 32 bits and its y radius in the low 32 bits as
     * float bits. The array goes top-left, top-right, bottom-right, bottom-left, the x, y pair
     * order Path.addRoundRect expects. The shape is added to the existing path, which is not reset
     * first.
     */
    public static void applyRoundRectPath(PathHolder s, RoundRectData rr) {
        PathWrapper shape = (PathWrapper) s;
        RectF rf = shape.rect;
        if (rf == null) {
            rf = new RectF();
            shape.rect = rf;
        }
        float left = rr.left;
        float top = rr.top;
        float right = rr.right;
        float bottom = rr.bottom;
        long topLeft = rr.topLeftRadius;
        long topRight = rr.topRightRadius;
        long bottomRight = rr.bottomRightRadius;
        long bottomLeft = rr.bottomLeftRadius;

        rf.set(left, top, right, bottom);
        float[] radii = shape.radii;
        if (radii == null) {
            radii = new float[8];
            shape.radii = radii;
        }
        radii[0] = Float.intBitsToFloat((int) (topLeft >> 32));
        radii[1] = Float.intBitsToFloat((int) (topLeft & 0xFFFFFFFFL));
        radii[2] = Float.intBitsToFloat((int) (topRight >> 32));
        radii[3] = Float.intBitsToFloat((int) (topRight & 0xFFFFFFFFL));
        radii[4] = Float.intBitsToFloat((int) (bottomRight >> 32));
        radii[5] = Float.intBitsToFloat((int) (bottomRight & 0xFFFFFFFFL));
        radii[6] = Float.intBitsToFloat((int) (bottomLeft >> 32));
        radii[7] = Float.intBitsToFloat((int) (bottomLeft & 0xFFFFFFFFL));
        Path p = shape.path;
        RectF rr2 = shape.rect;
        rr2.getClass();
        float[] r = shape.radii;
        r.getClass();
        p.addRoundRect(rr2, r, Path.Direction.CCW);
    }

    /**
     * 1 gives dll, 2 and 4 give so, and 3 gives dylib; any other value throws a
     * NullPointerException through throw null.
     */
    public static String libraryExtension(int type) {
        switch (type) {
            case 1: return "dll";
            case 2: {
                return "so";
            }
            case 3: {
                return "dylib";
            }
            case 4: {
                return "so";
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * With bit 0 of mask set, the label is dropped and the interval gets no key. The content is
     * wrapped in a ContentLambda and a Config with a fixed group key, and the interval is added
     * with a first argument of 1.
     */
    public static void addLabeledSection(ItemListScope section, String label, Config content, int mask) {
        // If mask bit 0 is set, label is dropped
        if ((mask & 1) != 0) {
            label = null;
        }

        IntervalList host = section.intervals;
        StringLambda key = label != null ? new StringLambda(label, (byte) 22) : null;

        SharedLambda contentType = new SharedLambda((byte) 6);
        ContentLambda wrapper = new ContentLambda(content, (byte) 2);
        Config composable = new Config(-857469575, true, wrapper);

        ListInterval item = new ListInterval(key, contentType, composable);
        host.addInterval(1, item);
    }

    /**
     * The float's raw bits are added to v and the sum is multiplied by m; for example 0f, 3 and 31
     * give 93.
     */
    public static int hashFloatInt(float value, int v, int m) {
        int fbits = Float.floatToIntBits(value);
        return (fbits + v) * m;
    }

    /**
     * The same high-low fold that Long.hashCode uses.
     */
    public static int hashLong(long value) {
        return (int)((value >>> 32) ^ value);
    }

    /**
     * key, value and attrs are only validated; the descriptor keeps just id and group.
     */
    public static TypedDescriptor createTypedDescriptor(String key, String value, TypedDescriptor[] attrs, int id, int group) {
        DescriptorChecks.validate(key, value, attrs);
        return new TypedDescriptor(id, group);
    }

    /**
     * The output order is s1, i1, s2, i2, which differs from the parameter order; (1, 2, "a=",
     * ",b=") gives "a=1,b=2".
     */
    public static String concatIntsAndStrings(int i1, int i2, String s1, String s2) {
        return new StringBuilder(s1)
                .append(i1)
                .append(s2)
                .append(i2)
                .toString();
    }

    /**
     * The string comes first, so (5, "n") gives "n5".
     */
    public static String concatIntWithString(int i, String s) {
        return new StringBuilder(s)
                .append(i)
                .toString();
    }

    public static String concatStringIntString(String s1, int i, String s2) {
        return new StringBuilder(s1)
                .append(i)
                .append(s2)
                .toString();
    }

    public static String concatStringLong(String s, long l) {
        return new StringBuilder(s)
                .append(l)
                .toString();
    }
}
