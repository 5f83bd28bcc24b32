package edu.si.ocio.edan.repo.identity;

/**
 * Makes row ids of the form prefix-start-time-n, for example dbe-1454345295836-1454345298923-0:
 * start is when this factory was made, time the milliseconds of the call and n a digit that
 * tells apart ids of one millisecond. After ten ids in one millisecond the time moves on by one,
 * so no two ids of this process are the same.
 */
public class IdFactoryImpl {

	private static long lastTime = 0;
	private static int sequence = 0;

	private final String prefix;
	private final long start = System.currentTimeMillis();

	public IdFactoryImpl(String prefix) {
		this.prefix = prefix;
	}

	public String createId() {
		long time;
		int n;
		synchronized (IdFactoryImpl.class) {
			long now = System.currentTimeMillis();
			if (now > lastTime) {
				lastTime = now;
				sequence = 0;
			} else if (++sequence > 9) {
				lastTime++;
				sequence = 0;
			}
			time = lastTime;
			n = sequence;
		}
		return prefix + "-" + start + "-" + time + "-" + n;
	}
}
