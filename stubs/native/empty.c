/* Stand-in for libmarsxlog.so and libc++_shared.so: loads and exports nothing (the xlog stand-in logs in Java). */
typedef int empty_unit;
