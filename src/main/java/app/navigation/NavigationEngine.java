/*
 * Turns each timestamped location sample into a navigation snapshot. A sample is first checked for
 * order and clock skew and smoothed; it then updates the shared GPS track state (trust, smoothed
 * speed, heading lock), is matched against the road grid index when one is set, and is projected
 * onto the route to get remaining distance and the next maneuver. Guidance, side, wrong-way and
 * reroute trackers then decide arrival, off-course and route-change flags. All state sits in
 * mutable fields kept across calls, so samples must arrive with increasing recorded times.
 * snapshotAt reads the same state without consuming a sample.
 */
package app.navigation;

import app.math.GeoInterpolator;
import app.reroute.RerouteState;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;
import cn.zalleno.mapsdk.api.ZallenoRoad;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;
import cn.zalleno.mapsdk.internal.DoubleFieldGetter;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.GpsTrackState;
import cn.zalleno.mapsdk.internal.GuidanceMode;
import cn.zalleno.mapsdk.internal.GuidanceState;
import cn.zalleno.mapsdk.internal.LocationEstimate;
import cn.zalleno.mapsdk.internal.MapMatchResult;
import cn.zalleno.mapsdk.internal.MatchCandidate;
import cn.zalleno.mapsdk.internal.OffRouteState;
import cn.zalleno.mapsdk.internal.ProjectionResult;
import cn.zalleno.mapsdk.internal.RelativeSide;
import cn.zalleno.mapsdk.internal.RoadGridIndex;
import cn.zalleno.mapsdk.internal.RoadSegmentRef;
import cn.zalleno.mapsdk.internal.RouteProgressTracker;
import cn.zalleno.mapsdk.internal.SampleSmoother;
import cn.zalleno.mapsdk.internal.SideTracker;
import cn.zalleno.mapsdk.internal.TrajectoryAdjuster;

import java.util.Comparator;
import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 导航状态机：融合定位样本、道路匹配和路线投影，生成导航进度、到达与偏航判定。
 */
public final class NavigationEngine {
  public final ZallenoRoute route;
  public final ZallenoLatLng start;
  public final RouteProgressTracker routeTracker;
  public final GpsTrackState trackState = new GpsTrackState();
  public final SampleSmoother sampleSmoother = new SampleSmoother();
  public final GuidanceState guidance = new GuidanceState();
  public final SideTracker turnState = new SideTracker();
  public final OffRouteState offRouteState = new OffRouteState();
  public final RerouteState rerouteState = new RerouteState();
  public final TrajectoryAdjuster snapper = new TrajectoryAdjuster();
  /**
   * Both stamps start at Long.MIN_VALUE so the first sample always passes the ordering check in
   * processSample; later samples must be strictly newer by recorded time and not older by estimate
   * time.
   */
  public long lastSampleTime = Long.MIN_VALUE;
  public long lastFixTime = Long.MIN_VALUE;
  /**
   * Optional; while null, processSample skips road matching and lastMatch stays null.
   */
  public RoadGridIndex roadIndex;
  public MapMatchResult lastMatch;
  /**
   * Counts consecutive wrong-way samples; once it reaches 3, offCourse is forced even without a
   * heading-away signal.
   */
  public int stuckCount;
  /**
   * Stays null until the first sample passes the estimate check, and snapshotAt substitutes a
   * waiting placeholder until then.
   */
  public ZallenoNavigationProgress lastProgress;

  /** 初始化各跟踪状态的初值，并校验路线。 */
  public NavigationEngine(ZallenoRoute route, ZallenoLatLng start) {
    // NaN headings mean no heading yet, and -1 stamps are the not-started markers used by the
    // trackers; these seeds must be in place before any sample is processed.
    trackState.lockedHeading = Double.NaN;
    trackState.lastBearing = Double.NaN;
    guidance.mode = GuidanceMode.CONFIRMING;
    guidance.lastDistanceMeters = Double.NaN;
    turnState.lastSide = turnState.stableSide = RelativeSide.UNKNOWN;
    offRouteState.deviationSinceMillis = -1L;
    offRouteState.lastTriggerMillis = -10000L;
    offRouteState.coarseSinceMillis = -1L;
    offRouteState.recoverySinceMillis = -1L;
    offRouteState.lastEstimateMillis = -1L;
    rerouteState.lastSampleMillis = Long.MIN_VALUE;
    rerouteState.awaySinceMillis = -1L;
    this.route = Objects.requireNonNull(route);
    this.start = Objects.requireNonNull(start);
    // Validation runs before RouteProgressTracker is built, so a rejected route never reaches the
    // tracker.
    validateRoute(route, start);
    this.routeTracker = new RouteProgressTracker(route);
  }

  /**
   * Rejects routes that would break projection or step lookup: empty geometry or steps, a NaN,
   * infinite or negative distance, a negative duration, or more than 500,000 points. Step geometry
   * indices must lie in [-1, size - 1], where -1 marks the route end; with 10 points, index 10
   * fails and -1 passes.
   */
  public static void validateRoute(ZallenoRoute route, ZallenoLatLng start) {
    Objects.requireNonNull(route);
    Objects.requireNonNull(start);
    if (route.getGeometry().isEmpty() || route.getSteps().isEmpty()) {
      throw new IllegalArgumentException("Navigation route requires geometry and maneuver instructions");
    }
    if (Double.isNaN(route.getDistanceMeters()) || Double.isInfinite(route.getDistanceMeters())
        || route.getDistanceMeters() < 0 || route.getDurationSeconds() < 0
        || route.getGeometry().size() > 500_000) {
      throw new IllegalArgumentException("Invalid navigation route metrics");
    }
    for (ZallenoRouteStep step : route.getSteps()) {
      if (step == null || step.getInstruction() == null || step.getGeometryIndex() >= route.getGeometry().size()
          || step.getGeometryIndex() < -1) {
        throw new IllegalArgumentException("Invalid maneuver index or instruction");
      }
    }
  }

  public NavigationSnapshot snapshotAt(long nowMillis) {
    // Reads the track state at the given time without feeding a new sample, so repeated calls do
    // not change tracking.
    LocationEstimate estimate = trackState.estimateAt(nowMillis);
    // Before any progress exists, the placeholder stands at the first route point with the full
    // route distance and duration as remaining.
    ZallenoNavigationProgress progress = lastProgress == null
        ? new ZallenoNavigationProgress(
        route.getGeometry().get(0), route.getDistanceMeters(), route.getDurationSeconds(),
        "等待定位", route.getDistanceMeters(), false)
        : lastProgress;
    // An invalid estimate keeps distances and the maneuver index but swaps in the unstable-signal
    // text and clears the off-route and arrival flags.
    if (!estimate.valid) {
      progress = new ZallenoNavigationProgress(
          progress.getLocation(), progress.getRemainingMeters(), progress.getRemainingSeconds(),
          "定位信号不稳定，请留意道路", progress.getDistanceToManeuverMeters(), false,
          progress.isApproachingStart(), false, progress.getManeuverIndex());
    }
    // The route-changed flag is always false here, and the match is withheld while the estimate is
    // invalid.
    return new NavigationSnapshot(
        progress, estimate, turnState.stableSide, guidance.isTracking(), false, estimate.valid ? lastMatch : null);
  }

  public NavigationSnapshot processSample(
      ZallenoLocationSample raw, long estimateAtMillis, long wallClockMillis, boolean coarseDeviation) {
    Objects.requireNonNull(raw);
    Objects.requireNonNull(raw.getLocation());
    // Samples are dropped (null returned) when they are not newer than the last accepted one,
    // including duplicates, when the estimate time goes backwards, or when they are stamped more
    // than 5 s past the wall clock; for example, with wall clock 100000 a sample at 105001 is
    // rejected.
    long latestAllowed = wallClockMillis + 5_000L;
    if (raw.getRecordedAtMillis() <= lastSampleTime
        || estimateAtMillis < lastFixTime
        || raw.getRecordedAtMillis() > latestAllowed) {
      return null;
    }
    lastSampleTime = raw.getRecordedAtMillis();
    lastFixTime = estimateAtMillis;
    // Ordering uses the raw timestamp, and everything after this line works on the smoothed
    // sample.
    ZallenoLocationSample sample = sampleSmoother.smooth(raw);

    // 更新定位跟踪状态：样本可信度、速度平滑与航向锁定。
    GpsTrackState track = trackState;
    if ((track.lastSample == null || sample.getRecordedAtMillis() > track.lastSample.getRecordedAtMillis())
        && sample.getRecordedAtMillis() <= latestAllowed) {
      double sampleAccuracy = sample.getAccuracyMeters();
      ZallenoLocationSample reference = track.lastSample;
      // The anchor is the last usable sample. Within 5 s it serves as the jump reference if the
      // previous sample is missing or worse than 40 m. Otherwise it serves only if the step from
      // it fits its allowance of speed times elapsed milliseconds over 500, plus tolerance; at 10
      // m/s over 2000 ms that gives 40 + 30 = 70 m.
      if (track.anchor != null
          && sample.getRecordedAtMillis() - track.anchor.getRecordedAtMillis() <= 5000.0) {
        if (reference != null && !(reference.getAccuracyMeters() > 40.0F)) {
          double anchorJump = GeoMath.distance(track.anchor.getLocation(), sample.getLocation());
          double jumpTolerance = Math.max(30.0, sampleAccuracy * 3.0);
          if (anchorJump <= Math.max(0.0F, sample.hasSpeed() ? sample.getSpeedMetersPerSecond() : 0.0F)
              * (sample.getRecordedAtMillis() - track.anchor.getRecordedAtMillis()) / 500.0 + jumpTolerance) {
            reference = track.anchor;
          }
        } else {
          reference = track.anchor;
        }
      }
      // A gap of more than 5 s since the previous sample drops the heading lock and streak, so a
      // stale direction is never reused.
      if (track.lastSample != null
          && sample.getRecordedAtMillis() - track.lastSample.getRecordedAtMillis() > 5000.0) {
        track.lockedHeading = Double.NaN;
        track.lastBearing = Double.NaN;
        track.streak = 0;
      }
      // Accuracy between 25 and 40 m is accepted only next to a reference that is itself within 40
      // m and under 5 s old. The sample must also be within 5 s of the wall clock in either
      // direction.
      boolean steadyReference = sampleAccuracy <= 40.0 && reference != null
          && reference.getAccuracyMeters() > 0.0F && reference.getAccuracyMeters() <= 40.0F
          && sample.getRecordedAtMillis() - reference.getRecordedAtMillis() <= 5000.0;
      boolean usable = !Double.isInfinite(sampleAccuracy) && !Double.isNaN(sampleAccuracy) && sampleAccuracy > 0.0
          && (sampleAccuracy <= 25.0 || steadyReference)
          && Math.abs(wallClockMillis - sample.getRecordedAtMillis()) <= 5000.0;
      double speed = sample.hasSpeed() ? sample.getSpeedMetersPerSecond() : Double.NaN;
      if (usable && reference != null) {
        // 相对参考样本的位移超出速度允许的范围时，本样本视为跳点。
        double dt = (sample.getRecordedAtMillis() - reference.getRecordedAtMillis()) / 1000.0;
        if (dt > 0.0 && dt <= 5.0) {
          double displacement = GeoMath.distance(reference.getLocation(), sample.getLocation());
          double jumpTolerance = Math.max(30.0, sampleAccuracy * 3.0);
          double knownSpeed = !Double.isInfinite(speed) && !Double.isNaN(speed) ? speed : 0.0;
          if (displacement > Math.max(0.0, knownSpeed) * dt * 2.0 + jumpTolerance) {
            usable = false;
          }
        }
      }
      // Speed survives only for usable samples that are finite and at most 55 m/s, and whose speed
      // accuracy is unknown or at most 5 m/s; otherwise it becomes NaN.
      if (usable && !Double.isInfinite(speed) && !Double.isNaN(speed) && !(speed > 55.0)) {
        float speedAccuracy = sample.getSpeedAccuracyMetersPerSecond();
        if (!Float.isInfinite(speedAccuracy) && !Float.isNaN(speedAccuracy)
            && sample.getSpeedAccuracyMetersPerSecond() > 5.0F) {
          speed = Double.NaN;
        }
      } else {
        speed = Double.NaN;
      }
      track.usable = usable;
      track.speedKnown = !Double.isInfinite(speed) && !Double.isNaN(speed);
      // Only usable samples move the anchor, so one bad fix cannot shift the reference for later
      // jump checks.
      if (usable) {
        track.anchor = sample;
      }
      // A falling speed of at least 0.5 m/s is blended: previous 10 and new 8 give 10 * 0.4 + 8 *
      // 0.6 = 8.8. Rises and near-stops are taken directly (new 12 gives 12, new 0.3 gives 0.3),
      // and an unknown speed sets 0.
      double smoothed;
      if (!Double.isInfinite(speed) && !Double.isNaN(speed)) {
        if (track.lastSample != null) {
          double previousSpeed = track.smoothedSpeed;
          if (!(speed > previousSpeed) && !(speed < 0.5)) {
            smoothed = previousSpeed * 0.4 + 0.6 * speed;
          } else {
            smoothed = speed;
          }
        } else {
          smoothed = speed;
        }
      } else {
        smoothed = 0.0;
      }
      track.smoothedSpeed = smoothed;
      headingUpdate:
      {
        // A heading counts only when the sample is usable, moving at 1.2 m/s or faster, and has a
        // bearing whose accuracy is unknown or at most 35 degrees; a NaN speed fails the
        // comparison.
        if (usable && speed >= 1.2 && sample.hasBearing()) {
          float bearingAccuracy = sample.getBearingAccuracyDegrees();
          if (Float.isInfinite(bearingAccuracy) || Float.isNaN(bearingAccuracy)
              || sample.getBearingAccuracyDegrees() <= 35.0F) {
            // 连续两次航向一致才锁定；与锁定航向偏差过大时解除锁定。
            double bearing = sample.getBearingDegrees();
            double previousBearing = track.lastBearing;
            int streak;
            // The streak grows while successive bearings stay within 35 degrees. For example, 90
            // then 110 differ by 20, giving streak 2, so 110 is locked and the block exits before
            // the reset below.
            if (!Double.isInfinite(previousBearing) && !Double.isNaN(previousBearing)
                && GeoMath.angleDiff(track.lastBearing, bearing) < 35.0) {
              streak = track.streak + 1;
            } else {
              streak = 1;
            }
            track.streak = streak;
            track.lastBearing = bearing;
            track.headingStamp = estimateAtMillis;
            if (streak >= 2) {
              track.lockedHeading = bearing;
              track.lockStamp = estimateAtMillis;
              break headingUpdate;
            }
            // With a streak of 1, the existing lock is kept unless this bearing is more than 65
            // degrees from it, in which case the lock is cleared.
            double lockedHeading = track.lockedHeading;
            if (!Double.isInfinite(lockedHeading) && !Double.isNaN(lockedHeading)
                && GeoMath.angleDiff(track.lockedHeading, bearing) > 65.0) {
              track.lockedHeading = Double.NaN;
            }
            break headingUpdate;
          }
        }
        // Reached only when no heading was accepted. The streak resets on an unusable sample, a
        // known speed under 0.5 m/s, or more than 5 s since the last accepted heading.
        if (!usable || !Double.isInfinite(speed) && !Double.isNaN(speed) && speed < 0.5
            || estimateAtMillis - track.headingStamp > 5000L) {
          track.streak = 0;
          track.lastBearing = Double.NaN;
        }
      }
      track.lastSample = sample;
      track.updateStamp = estimateAtMillis;
      // Age is clamped to 0 so a sample stamped slightly ahead of the wall clock does not report a
      // negative age.
      track.ageSeconds = Math.max(0.0, (wallClockMillis - sample.getRecordedAtMillis()) / 1000.0);
    }
    LocationEstimate estimate = trackState.estimateAt(estimateAtMillis);
    // Without a valid estimate, matching and route progress are skipped; lastProgress is left as
    // is and the unstable-signal snapshot is returned.
    if (!estimate.valid) {
      lastMatch = null;
      return snapshotAt(estimateAtMillis);
    }

    // 道路匹配：在定位附近的网格里找投影最近、航向最相符的道路。
    RoadGridIndex index = this.roadIndex;
    MapMatchResult match;
    if (index == null) {
      match = null;
    } else {
      ZallenoLatLng location = sample.getLocation();
      float accuracyMeters = sample.getAccuracyMeters();
      // Only accuracy in (0, 30] metres is matched; anything else, NaN included, yields an
      // unmatched result with road id -1.
      if (!(accuracyMeters <= 0.0F) && !(accuracyMeters > 30.0F)
          && !Float.isInfinite(accuracyMeters) && !Float.isNaN(accuracyMeters)) {
        MapMatchResult previousMatch = index.lastMatch;
        // recentLock holds when the index's last matched result is less than 8 s older than this
        // sample; it enables the jump penalty below.
        boolean recentLock = previousMatch != null && previousMatch.matched
            && sample.getRecordedAtMillis() > index.lastMatchStamp
            && sample.getRecordedAtMillis() - index.lastMatchStamp < 8000L;
        // Candidates are the spanning segments plus the grid cells around the fix. The longitude
        // span widens as 1/cos(latitude), capped at 50: at the equator it is 1 (3 by 3 cells), at
        // 60 degrees it is 2 (5 by 3 cells). The set removes segments listed in several cells.
        HashSet<RoadSegmentRef> candidates = new HashSet<>(index.spanningSegments);
        int cellX = RoadGridIndex.cellOf(location.getLongitude());
        int cellY = RoadGridIndex.cellOf(location.getLatitude());
        int spanX = Math.min(50,
            (int) Math.ceil(1.0 / Math.max(0.02, Math.cos(Math.toRadians(location.getLatitude())))));
        for (int x = cellX - spanX; x <= cellX + spanX; x++) {
          for (int y = cellY - 1; y <= cellY + 1; y++) {
            List<RoadSegmentRef> cell = (List<RoadSegmentRef>) index.cells.get(x + ":" + y);
            if (cell != null) {
              candidates.addAll(cell);
            }
          }
        }
        HashMap<Long, MatchCandidate> bestPerRoad = new HashMap<>();
        for (RoadSegmentRef segment : candidates) {
          // Projection is planar, with longitude scaled by cos(latitude), and t is clamped to [0,
          // 1] so the foot stays on the segment; zero-length segments are skipped.
          double cos = Math.cos(Math.toRadians(location.getLatitude()));
          ZallenoLatLng from = segment.start;
          double dx = (segment.end.getLongitude() - from.getLongitude()) * cos;
          ZallenoLatLng to = segment.end;
          double dy = to.getLatitude() - from.getLatitude();
          double lengthSquared = dy * dy + dx * dx;
          if (lengthSquared == 0.0) {
            continue;
          }
          double alongX = (location.getLongitude() - from.getLongitude()) * cos * dx;
          double t = Math.max(0.0,
              Math.min(1.0, ((location.getLatitude() - from.getLatitude()) * dy + alongX) / lengthSquared));
          double footLatitude = GeoInterpolator.interpolateLatitude(from, to.getLatitude(), t, from.getLatitude());
          double footLongitude = (to.getLongitude() - from.getLongitude()) * t + from.getLongitude();
          ZallenoLatLng foot = new ZallenoLatLng(footLatitude, footLongitude);
          double distance = GeoMath.distance(location, foot);
          // The distance gate is min(30, max(12, 1.5 * accuracy)): accuracy 6 gives 12 m, accuracy
          // 20 gives 30 m.
          if (!(distance > Math.min(30.0, Math.max(12.0, sample.getAccuracyMeters() * 1.5)))) {
            boolean hasSpeed = sample.hasSpeed();
            ZallenoRoad road = segment.road;
            double cost;
            // When moving at 1.2 m/s or faster with a trustworthy bearing, cost adds 0.3 per
            // degree of heading difference. Two-way roads fold the difference so either direction
            // fits; bearing 170 against a road at 0 folds to 10 and adds 3.
            if (hasSpeed && sample.getSpeedMetersPerSecond() >= 1.2 && sample.hasBearing()) {
              float bearingAccuracy = sample.getBearingAccuracyDegrees();
              if (Float.isInfinite(bearingAccuracy) || Float.isNaN(bearingAccuracy)
                  || sample.getBearingAccuracyDegrees() <= 35.0F) {
                double headingDiff = GeoMath.angleDiff(sample.getBearingDegrees(), segment.bearing);
                if (!road.isOneWay()) {
                  headingDiff = Math.min(headingDiff, 180.0 - headingDiff);
                }
                cost = headingDiff * 0.3 + distance;
              } else {
                cost = distance;
              }
            } else {
              cost = distance;
            }
            MatchCandidate candidate = new MatchCandidate(segment, foot, distance, cost);
            // Only the cheapest candidate per road id is kept, so long roads with many segments
            // get one vote.
            MatchCandidate existing = bestPerRoad.get(road.getId());
            if (existing == null || candidate.cost < existing.cost) {
              bestPerRoad.put(road.getId(), candidate);
            }
          }
        }
        if (bestPerRoad.isEmpty()) {
          index.stableCount = 0;
          match = new MapMatchResult(location, -1L, Double.NaN, 0.0, false);
        } else {
          MatchCandidate nearest = (MatchCandidate) Collections.min(bestPerRoad.values(),
              Comparator.comparingDouble(new DoubleFieldGetter(4)));
          // stableCount counts consecutive samples whose minimum candidate under the first
          // comparator lies on the same road; an empty result resets it to 0.
          if (nearest.segment.road.getId() == index.stableRoadId) {
            index.stableCount++;
          } else {
            index.stableRoadId = nearest.segment.road.getId();
            index.stableCount = 1;
          }
          // 刚锁定过道路时，跳到不相连的其他道路要加罚分。
          for (MatchCandidate candidate : bestPerRoad.values()) {
            if (recentLock) {
              long roadId = candidate.segment.road.getId();
              long lockedRoadId = index.lastMatch.roadId;
              if (roadId != lockedRoadId
                  && !((Set<?>) index.connections.getOrDefault(lockedRoadId, Collections.emptySet()))
                  .contains(candidate.segment.road.getId())
                  && (index.stableCount < 3 || candidate != nearest || !(candidate.distance <= 5.0))) {
                candidate.cost += 18.0;
              }
            }
          }
          ArrayList<MatchCandidate> ranked = new ArrayList<>(bestPerRoad.values());
          ranked.sort(Comparator.comparingDouble(new DoubleFieldGetter(5)));
          MatchCandidate best = ranked.get(0);
          // margin is the cost gap to the runner-up, or 100 when only one road qualified.
          double margin = ranked.size() > 1 ? ranked.get(1).cost - best.cost : 100.0;
          boolean matched;
          // A match needs all of: no other candidate more than 3 m closer than best, a margin of
          // at least 5, a best distance within accuracy clamped to [4, 10] m, and at most 12 cost
          // beyond distance. Any 18 penalty therefore blocks it, while a 40 degree heading gap
          // (12) passes.
          if (best != nearest && nearest.distance + 3.0 < best.distance || !(margin >= 5.0)
              || !(best.distance <= Math.min(10.0F, Math.max(4.0F, sample.getAccuracyMeters())))
              || !(best.cost - best.distance <= 12.0)) {
            matched = false;
          } else {
            matched = true;
          }
          // An unmatched result still carries the best road id and distance but keeps the raw
          // location. Only matched results refresh the index's lock and stamp.
          ZallenoLatLng matchedLocation = matched ? best.point : location;
          long roadId = best.segment.road.getId();
          double distance = best.distance;
          match = new MapMatchResult(matchedLocation, roadId, distance, margin, matched);
          if (matched) {
            index.lastMatch = match;
            index.lastMatchStamp = sample.getRecordedAtMillis();
          }
        }
      } else {
        match = new MapMatchResult(location, -1L, Double.NaN, 0.0, false);
      }
    }
    lastMatch = match;
    ZallenoLatLng displayLocation = snapper.adjust(sample);
    // The comparison is by reference: when adjust hands back the sample's own location object, a
    // matched road point replaces it.
    if (displayLocation == sample.getLocation() && lastMatch != null && lastMatch.matched) {
      displayLocation = lastMatch.location;
    } else if (displayLocation == sample.getLocation()) {
      displayLocation = sample.getLocation();
    }
    // Below 1.2 m/s the bearing is ignored for route projection, so the heading term drops out of
    // the segment cost.
    double travelBearing = estimate.speed >= 1.2 ? estimate.bearing : Double.NaN;
    long progressStamp = sample.getRecordedAtMillis();
    MapMatchResult matchSignal = lastMatch;
    double accuracy = sample.getAccuracyMeters();
    ZallenoNavigationProgress progress = progressAlong(displayLocation, travelBearing,
        progressStamp, accuracy);

    guidance.update(route, progress, estimate, start);
    // 侧别只在剩余里程小于 max(500m, 20 秒行驶距离) 时更新。
    double approachDistance = Math.max(500.0d, 20.0d * estimate.speed);
    if (progress.getRemainingMeters() < approachDistance) {
      turnState.update(sample.getLocation(), start, estimate);
    }
    // 到达需在不同定位上连续确认两次，且目的地不在身后。
    boolean arrivalSpoken;
    // Each distinct fixStamp counts once. For example, fix A arrived gives 1, fix A again stays 1,
    // and fix B gives 2, which speaks arrival. Any sample that fails the conditions, or a
    // destination judged behind, resets the count.
    if (guidance.isTracking()) {
      if (progress.hasArrived() && estimate.valid && turnState.stableSide != RelativeSide.BEHIND) {
        long lastConfirmedFix = turnState.lastConfirmedFix;
        long fixStamp = estimate.fixStamp;
        if (fixStamp != lastConfirmedFix) {
          turnState.lastConfirmedFix = fixStamp;
          turnState.arrivalConfirmations++;
        }
        arrivalSpoken = turnState.arrivalConfirmations >= 2;
      } else {
        turnState.arrivalConfirmations = 0;
        arrivalSpoken = false;
      }
    } else {
      turnState.arrivalConfirmations = 0;
      arrivalSpoken = false;
    }
    // Wrong way means a tight match (within 4 m, accuracy within 12 m) where the raw fix is at
    // least 6 m farther from the route than from the matched road, and the matched point itself is
    // at least 8 m off the route.
    boolean wrongWay = matchSignal != null && matchSignal.matched
        && matchSignal.distance <= 4.0
        && sample.getAccuracyMeters() <= 12.0F
        && GeoMath.distanceToRoute(route, sample.getLocation()) - matchSignal.distance >= 6.0
        && GeoMath.distanceToRoute(route, matchSignal.location) >= 8.0;
    if (wrongWay) {
      stuckCount++;
    } else {
      stuckCount = 0;
    }
    // A wrong-way sample also withholds the arrival announcement even after two confirmations.
    if (wrongWay) {
      arrivalSpoken = false;
    }
    boolean farFromRoute = GeoMath.distanceToRoute(route, sample.getLocation())
        > Math.max(35.0, estimate.accuracy * 2.0);
    // && binds tighter than ||: off course needs one of (tracking and not approaching start), far
    // from route, or stuck for 3 samples, and also either heading away or stuck for 3.
    boolean offCourse = (guidance.isTracking() && !progress.isApproachingStart() || (farFromRoute || stuckCount >= 3))
        && (GeoMath.isHeadingAway(sample, route) || stuckCount >= 3);
    String voiceInstruction = progress.getInstruction();
    // While guidance is not tracking, and the driver is not still approaching the start, the route
    // instruction is replaced by the mode's prompt, or silenced in other modes.
    if (!guidance.isTracking() && !progress.isApproachingStart()) {
      if (guidance.mode == GuidanceMode.TURN_AROUND) {
        voiceInstruction = "请在允许掉头的位置掉头";
      } else if (guidance.mode == GuidanceMode.CONFIRMING) {
        voiceInstruction = "正在确认行驶方向，请留意路线";
      } else {
        voiceInstruction = null;
      }
    }
    // Before arrival is confirmed, the instruction announces the destination's side, using the
    // generic near-destination text when the side is unknown or behind.
    if (progress.hasArrived() && !arrivalSpoken && guidance.isTracking()) {
      if (turnState.stableSide == RelativeSide.LEFT) {
        voiceInstruction = "目的地在前方左侧";
      } else if (turnState.stableSide == RelativeSide.RIGHT) {
        voiceInstruction = "目的地在前方右侧";
      } else if (turnState.stableSide == RelativeSide.FRONT) {
        voiceInstruction = "目的地在前方";
      } else {
        voiceInstruction = "即将到达目的地附近";
      }
    }
    // The stored progress takes the overridden instruction and the engine's offCourse flag,
    // replacing the projection's own off-route flag.
    lastProgress = new ZallenoNavigationProgress(
        progress.getLocation(), progress.getRemainingMeters(), progress.getRemainingSeconds(),
        voiceInstruction, progress.getDistanceToManeuverMeters(), offCourse,
        progress.isApproachingStart(), arrivalSpoken, progress.getManeuverIndex());

    // shouldReroute is called on every processed sample, so its state advances even when not off
    // course.
    boolean reroute = rerouteState.shouldReroute(route, sample, offCourse, estimateAtMillis);
    // 到达话术触发后不再请求重规划。
    boolean routeChanged = !arrivalSpoken
        && offRouteState.update(offCourse && reroute, estimate, estimateAtMillis, coarseDeviation);
    return new NavigationSnapshot(
        lastProgress, estimate, turnState.stableSide, guidance.isTracking(), routeChanged, lastMatch);
  }

  /** 把定位投影到路线上，综合距离、航向与里程连续性选出最佳线段，计算剩余里程和下一个动作。 */
  private ZallenoNavigationProgress progressAlong(
      ZallenoLatLng measured, double travelBearing, long stamp, double accuracy) {
    // Projection reads the tracker's route and writes the tracker's anchor fields, so this
    // method's results depend on earlier calls.
    ZallenoRoute activeRoute = routeTracker.route;
    List<ZallenoLatLng> geometry = activeRoute.getGeometry();
    if (geometry.isEmpty()) {
      return new ZallenoNavigationProgress(measured, 0.0d, 0L, "没有可用路线", 0.0d, false);
    }
    double startDistance = GeoMath.distance(measured, geometry.get(0));
    // A one-point route has no segments: within 25 m it counts as arrived. Otherwise it is off
    // route if tracking had started on track, or approaching start if not.
    if (geometry.size() == 1) {
      String instruction = startDistance <= 25.0d
          ? "已到达目的地附近，导航结束" : "请先到导航起始位置";
      boolean offRoute = startDistance > 25.0d && routeTracker.onTrack;
      boolean approachingStart = startDistance > 25.0d && !routeTracker.onTrack;
      return new ZallenoNavigationProgress(measured, startDistance, 0L, instruction, startDistance, offRoute,
          approachingStart, startDistance <= 25.0d, 0);
    }

    // 成本表达“既像车沿路线走、里程不会乱跳”的折中，而不是盲找向量投影最近点。
    ProjectionResult best = null;
    double bestCost = Double.POSITIVE_INFINITY;
    for (int i = 0; i < geometry.size() - 1; i++) {
      ZallenoLatLng a = geometry.get(i);
      ZallenoLatLng b = geometry.get(i + 1);
      // Local metres per degree make the dot product comparable on both axes; at 60 degrees
      // latitude a longitude degree is about 55,660 m.
      double lonMeters = 111_320.0d * Math.cos(
          Math.toRadians((a.getLatitude() + b.getLatitude()) / 2.0d));
      double latMeters = 110_540.0d;
      double dx = (b.getLongitude() - a.getLongitude()) * lonMeters;
      double dy = (b.getLatitude() - a.getLatitude()) * latMeters;
      double px = (measured.getLongitude() - a.getLongitude()) * lonMeters;
      double py = (measured.getLatitude() - a.getLatitude()) * latMeters;
      double length = dx * dx + dy * dy;
      double t = length == 0.0d ? 0.0d : Math.max(0.0d, Math.min(1.0d, (px * dx + py * dy) / length));
      double footLatitude = GeoInterpolator.interpolateLatitude(a, b.getLatitude(), t, a.getLatitude());
      double footLongitude = (b.getLongitude() - a.getLongitude()) * t + a.getLongitude();
      ZallenoLatLng foot = new ZallenoLatLng(footLatitude, footLongitude);
      double distance = GeoMath.distance(measured, foot);
      ProjectionResult candidate = new ProjectionResult(i, foot, distance);
      double candidateCost = distance;
      // The anchor term adds 0.002 per metre of route distance from anchorAlong, capped at 12,
      // plus 12 if the candidate is more than 30 m behind it; 1000 m behind costs 2 + 12 = 14. The
      // anchor is cleared after the first close projection.
      if (!Double.isInfinite(routeTracker.anchorAlong) && !Double.isNaN(routeTracker.anchorAlong)) {
        double candidateAlong = routeTracker.cumulative[i] + GeoMath.distance(geometry.get(i), foot);
        candidateCost += Math.min(12.0d, Math.abs(candidateAlong - routeTracker.anchorAlong) * 0.002d)
            + (candidateAlong < routeTracker.anchorAlong - 30.0d ? 12 : 0);
      }
      if (!Double.isInfinite(travelBearing) && !Double.isNaN(travelBearing)) {
        double heading = GeoMath.bearing(geometry.get(i), geometry.get(i + 1));
        // Heading mismatch adds one point per 6 degrees, capped at 20; a 90 degree mismatch adds
        // 15.
        candidateCost += Math.min(20.0d, GeoMath.angleDiff(heading, travelBearing) / 6.0d);
      }
      long lastStamp = routeTracker.lastStamp;
      // The continuity term applies only within 8 s of the last accepted projection. The allowance
      // is 1.8 * metres moved plus 2 * accuracy clamped to [25, 60]: moving 20 m at accuracy 10
      // allows 61 m, so a candidate 200 m from lastAlong adds (200 - 61) * 0.8 = 111.2, capped at
      // 150.
      if (stamp > lastStamp && lastStamp > 0L && stamp - lastStamp < 8_000L
          && routeTracker.lastLocation != null) {
        double candidateAlong = routeTracker.cumulative[i] + GeoMath.distance(geometry.get(i), foot);
        double allowance = GeoMath.distance(routeTracker.lastLocation, measured) * 1.8d
            + Math.max(25.0d, Math.min(60.0d, accuracy * 2.0d));
        double jump = Math.abs(candidateAlong - routeTracker.lastAlong) - allowance;
        candidateCost += Math.min(150.0d, Math.max(0.0d, jump) * 0.8d);
      }
      // Strict < keeps the earliest segment when costs tie.
      if (candidateCost < bestCost) {
        bestCost = candidateCost;
        best = candidate;
      }
    }

    // Only projections within 30 m with a positive stamp become the new continuity reference, so a
    // far-off fix cannot drag route progress.
    if (stamp > 0L && best.distance <= 30.0d) {
      // 投影距离足够近时才更新里程锚点。
      routeTracker.lastStamp = stamp;
      routeTracker.lastLocation = measured;
      double segmentStart = routeTracker.cumulative[best.segmentIndex];
      routeTracker.lastAlong = segmentStart + GeoMath.distance(geometry.get(best.segmentIndex), best.point);
      routeTracker.anchorAlong = Double.NaN;
    }
    // The first projection decides whether tracking begins on the route, within 25 m, or in
    // approach mode.
    if (!routeTracker.started) {
      routeTracker.started = true;
      routeTracker.onTrack = best.distance <= 25.0d;
    }
    if (!routeTracker.onTrack) {
      // Approach mode ends once the fix is within 25 m of the start or within 15 m of any segment.
      // Until then remaining is the route plus the straight distance at 2 m/s: 5000 m and 600 s
      // with the start 300 m away give 5300 m and 750 s, with maneuver index -2.
      if (startDistance <= 25.0d || best.distance <= 15.0d) {
        routeTracker.onTrack = true;
      } else {
        double remaining = activeRoute.getDistanceMeters() + startDistance;
        long seconds = activeRoute.getDurationSeconds() + Math.round(startDistance / 2.0d);
        return new ZallenoNavigationProgress(measured, remaining, seconds, "请先到导航起始位置", startDistance, false,
            true, false, -2);
      }
    }

    ZallenoLatLng foot = best.point;
    // Remaining distance runs from the foot to the next vertex, then sums every later edge.
    double remaining = GeoMath.distance(foot, geometry.get(best.segmentIndex + 1));
    for (int i = best.segmentIndex + 2; i < geometry.size(); i++) {
      remaining += GeoMath.distance(geometry.get(i - 1), geometry.get(i));
    }
    List<ZallenoRouteStep> steps = routeTracker.steps;
    if (steps.isEmpty()) {
      return new ZallenoNavigationProgress(measured, remaining, 0L, "沿当前道路继续行驶", remaining,
          best.distance > 22.0d);
    }

    // 按已前进到的段选出当前动作和下一个动作。
    ZallenoRouteStep current = steps.get(0);
    ZallenoRouteStep maneuver = steps.get(steps.size() - 1);
    // Steps are read in order: current is the last step at or before the segment, maneuver the
    // first after it. When none lies ahead, the last step stays the maneuver. Index -1 (the route
    // end) never becomes current.
    for (ZallenoRouteStep step : steps) {
      if (step.getGeometryIndex() >= 0 && step.getGeometryIndex() <= best.segmentIndex) {
        current = step;
      }
      if (step.getGeometryIndex() > best.segmentIndex) {
        maneuver = step;
        break;
      }
    }
    // 从投影点沿路线累加到动作点的距离。
    int maneuverPoint = maneuver.getGeometryIndex() < 0 ? geometry.size() - 1
        : Math.min(maneuver.getGeometryIndex(), geometry.size() - 1);
    double maneuverDistance = GeoMath.distance(foot, geometry.get(best.segmentIndex + 1));
    for (int i = best.segmentIndex + 2; i <= maneuverPoint; i++) {
      maneuverDistance += GeoMath.distance(geometry.get(i - 1), geometry.get(i));
    }
    if (!(activeRoute.getDistanceMeters() <= 0.0d)) {
      activeRoute.getDurationSeconds();
      activeRoute.getDistanceMeters();
    }
    // Arrival needs the fix on the route, at most 20 m remaining, a projection within 25 m, and
    // the last vertex within 30 m.
    boolean arrived = !GeoMath.isOffRoute(geometry, measured) && remaining <= 20.0d && best.distance <= 25.0d
        && GeoMath.distance(measured, geometry.get(geometry.size() - 1)) <= 30.0d;
    String instruction = maneuver.getInstruction();
    // An arrive instruction is held back while more than 30 m remain, using the current step's
    // text only when that step sits at index 0 or below.
    if (instruction.contains("到达") && remaining > 30.0d) {
      instruction = current.getGeometryIndex() <= 0 ? current.getInstruction()
          : "沿当前道路继续直行，前往目的地";
    }
    if (arrived) {
      instruction = "已到达目的地附近，导航结束";
    }
    // progressRatio is the share of the current segment still ahead; the 0.001 m floor avoids
    // division by zero on repeated points.
    double segmentLength = Math.max(0.001d, GeoMath.distance(
        geometry.get(best.segmentIndex), geometry.get(best.segmentIndex + 1)));
    double progressRatio = GeoMath.distance(foot, geometry.get(best.segmentIndex + 1)) / segmentLength;
    long estimatedSeconds = routeTracker.route.remainingSeconds(
        best.segmentIndex, progressRatio, remaining);
    // The displayed maneuver distance never exceeds the remaining route distance.
    double displayedDistanceToManeuver = Math.min(maneuverDistance, remaining);
    boolean offRoute = best.distance > 22.0d
        || GeoMath.isOffRoute(geometry, measured);
    return new ZallenoNavigationProgress(measured, remaining, estimatedSeconds, instruction,
        displayedDistanceToManeuver, offRoute, false, arrived, maneuverPoint);
  }
}
