/*
 * Status values for a transfer. Status carries current and total byte counts, and each subclass
 * labels a state. Only Transporting has a public constructor that takes counts. Every other
 * subclass fixes both counts at 0 and has a protected constructor, so it can be created only
 * inside this package or by a subclass.
 */
package app.alravex.http;

import androidx.annotation.NonNull;

public interface TransmissionStatus {
    class Status {
        public final long current;
        public final long total;
        public Status(long current, long total) {
            this.current = current;
            this.total = total;
        }
        @NonNull
        @Override
        public final String toString() {
            // Uses the runtime class name, so new Transporting(500, 1000) prints "Status{
            // Transporting current=500, total=1000}".
            return "Status{ " + this.getClass().getSimpleName() + " current=" + current + ", total=" + total + '}';
        }
    }

    class Normal extends Status {
        protected Normal() {
            super(0, 0);
        }
    }

    class Suspend extends Status {
        protected Suspend() {
            super(0, 0);
        }
    }

    class Transporting extends Status {
        public Transporting(long current, long total) {
            super(current, total);
        }
    }

    class Waiting extends Status {
        protected Waiting() {
            super(0, 0);
        }
    }

    class Failed extends Status {
        protected Failed() {
            super(0, 0);
        }
    }

    class Succeed extends Status {
        protected Succeed() {
            super(0, 0);
        }
    }

    class Deleted extends Status {
        protected Deleted() {
            super(0, 0);
        }
    }
}
