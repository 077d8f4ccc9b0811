package navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Immutable navigation rules of a road: its turn restrictions and whether U-turns are forbidden. */
public final class NavigationRules {
    /** No turns and U-turns allowed, the same as the "{}" text. */
    public static final NavigationRules DEFAULT = new NavigationRules(Collections.<RoadTurn>emptyList(), false);

    public final List<RoadTurn> turns;
    public final boolean noUTurn;

    public NavigationRules(List<RoadTurn> turns, boolean noUTurn) {
        this.turns = Collections.unmodifiableList(new ArrayList<RoadTurn>(turns));
        this.noUTurn = noUTurn;
    }
}
