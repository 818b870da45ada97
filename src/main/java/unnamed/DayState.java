/*
 * State holding a nullable day, hour and minute, each readable and writable.
 */
package unnamed;

public interface DayState extends BaseState {
    Integer getDay();

    Integer getHour();

    void setDay(Integer value);

    Integer getMinute();

    void setHour(Integer value);

    void setMinute(Integer value);
}
