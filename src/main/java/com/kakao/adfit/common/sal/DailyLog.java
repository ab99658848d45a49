package com.kakao.adfit.common.sal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 하루 동안의 로그 데이터를 저장하고 있는 클래스
 */
public final class DailyLog {

    /**
     * 광고 단위 아이디를 Key 로, 액션 로그를 Value 로 가지는 Map
     *
     */
    private final HashMap<String, ActionLog> adUnitMap;

    /**
     * 로그 데이터 날짜
     */
    private final LogDate logDate;

    /**
     * @param logDate 로그 날짜
     */
    public DailyLog(@NotNull final LogDate logDate) {
        this.logDate = logDate;
        adUnitMap = new HashMap<String, ActionLog>();
    }

    /**
     * @param millis 로그 날짜의 밀리초
     */
    public DailyLog(long millis) {
        // The millis value is reduced by LogDate to its GMT+9 calendar day, so any time within
        // that day gives the same log date.
        this(new LogDate(millis));
    }

    /**
     * 생성 시 로그 날짜 정보가 입력되지 않는다면, 당일로 설정됨
     */
    public DailyLog(long millis, int i, DefaultConstructorMarker marker) {
        // Bit 1 of i marks millis as omitted; the current time is then used and the passed millis
        // is ignored.
        this((i & 1) != 0 ? System.currentTimeMillis() : millis);
    }

    /**
     * 광고 단위 아이디에 해당하는 액션 로그를 반환
     *
     * @param adUnitId 광고 단위 아이디
     * @return 없다면 새로 생성후 반환
     */
    @NotNull
    public ActionLog getActionLog(@NotNull final String adUnitId) {
        // Looking up an unknown id inserts an empty ActionLog. save then writes a line such as
        // "id#" with no actions, which parseLines skips on load.
        ActionLog actionLog = adUnitMap.get(adUnitId);
        if (actionLog == null) {
            actionLog = new ActionLog();
            adUnitMap.put(adUnitId, actionLog);
        }
        return actionLog;
    }

    /**
     * 로그 데이터 날짜
     * @return 로그 데이터 날짜
     */
    @NotNull
    public LogDate getLogDate() {
        return logDate;
    }

    /**
     * 광고 단위 아이디를 Key 로 하고, 액션 로그를 Value 로 가지는 HashMap
     *
     * @return 맵
     */
    @NotNull
    public HashMap<String, ActionLog> getAdUnitMap() {
        // This is the live map, not a copy. Changes made through it are what save writes.
        return adUnitMap;
    }

    /**
     * 광고 단위 아이디에 해당하는 로그를 저장하는 클래스.
     * 액션 아이디를 Key 로, 값을 Value 로 가지는 Map 을 상속하고 있다.
     *
     */
    public static final class ActionLog extends HashMap<String, String> {
        /**
         * Key 에 해당하는 값을 반환
         *
         * @param actionId 액션 아이디
         * @param defaultValue 값이 없을때 기본값
         * @return 값. 없다면 기본값
         */
        public final String findOrDefault(@NotNull String actionId,
                                          @Nullable String defaultValue) {
            return super.getOrDefault(actionId, defaultValue);
        }

        public final Set<Entry<String, String>> entries() {
            return super.entrySet();
        }

        public final Set<String> keys() {
            return super.keySet();
        }

        public final boolean hasValue(String value) {
            return super.containsValue((Object) value);
        }

        public final boolean removeEntry(String actionId, String defaultValue) {
            // Removes the entry only when its current value equals defaultValue, and returns false
            // otherwise.
            return super.remove((Object) actionId, (Object) defaultValue);
        }

        public final Collection<String> valuesList() {
            return super.values();
        }

        public final boolean hasKey(String actionId) {
            return super.containsKey((Object) actionId);
        }

        public final int count() {
            return super.size();
        }

        @Nullable
        public final String getString(String actionId) {
            return super.get((Object) actionId);
        }

        @Nullable
        public final String removeString(String actionId) {
            return super.remove((Object) actionId);
        }

        /**
         * 해당 Key 의 숫자 값을 반환. 형변환할 수 없다면 0 을 반환
         *
         * @param actionId 액션 아이디
         * @return 숫자 값
         */
        public final int getInt(@NotNull String actionId) {
            try {
                String value = get(actionId);
                // A missing key is stored as "0" as a side effect, so reading a counter also
                // creates it.
                if (value == null) {
                    value = "0";
                    put(actionId, value);
                }
                // Non-numeric text, or a value beyond the int range, makes parseInt throw. The
                // result is then 0 and the stored text is left unchanged.
                return Integer.parseInt(value);
            } catch (Throwable ignored) {
                return 0;
            }
        }

        /**
         * Key 의 값을 정수로 설정
         *
         * @param actionId 액션 아이디
         * @param value 값
         */
        public final void putInt(@NotNull String actionId, int value) {
            // Counts are kept as decimal text, e.g. 12 is stored as "12".
            put(actionId, String.valueOf(value));
        }

        @Override
        public Set<Entry<String, String>> entrySet() {
            return entries();
        }

        @Override
        public String get(Object key) {
            // A key that is not a String gives null without touching the map. The overrides below
            // follow the same rule for keys and values.
            return key instanceof String ? getString((String) key) : null;
        }

        @Override
        public String getOrDefault(Object key, String defaultValue) {
            return key instanceof String ? findOrDefault((String) key, defaultValue) : defaultValue;
        }

        @Override
        public Set<String> keySet() {
            return keys();
        }

        @Override
        public String remove(Object key) {
            return key instanceof String ? removeString((String) key) : null;
        }

        @Override
        public boolean remove(Object key, Object defaultValue) {
            return (key instanceof String && defaultValue instanceof String) ? removeEntry((String) key, (String) defaultValue) : false;
        }

        @Override
        public int size() {
            return count();
        }

        @Override
        public Collection<String> values() {
            return valuesList();
        }

        @Override
        public boolean containsKey(Object key) {
            return key instanceof String ? hasKey((String) key) : false;
        }

        @Override
        public boolean containsValue(Object value) {
            return value instanceof String ? hasValue((String) value) : false;
        }
    }
}
