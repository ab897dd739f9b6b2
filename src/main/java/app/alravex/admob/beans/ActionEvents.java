/*
 * Defines the status values that action executors publish: a State code paired with a count, plus
 * an event that carries an ad unit id.
 */
package app.alravex.admob.beans;

public interface ActionEvents {
    enum State {
        IDLE(0),
        RUNNING(1),
        WAITING(2),
        FINISHED(3),
        BUFFERING(4);

        private final int value;

        State(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    class ActionStatus {
        public final State state;
        /**
         * The reward executor's timer puts the remaining seconds here while WAITING; every other
         * status it publishes uses zero.
         */
        public final int count;

        public ActionStatus(State id, int count) {
            this.state = id;
            this.count = count;
        }

        public static ActionStatus createIdle(){
            return new ActionStatus(State.IDLE, 0);
        }

    }

    class AdmobUnitIdUpdate {
        public String unitId;
    }

}
