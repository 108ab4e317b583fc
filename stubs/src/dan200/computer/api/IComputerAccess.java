// Stand-in: ComputerCraft's computer access.
package dan200.computer.api;

public interface IComputerAccess {
	int createNewSaveDir(String subPath);

	String mountSaveDir(String desiredLocation, String subPath, int id, boolean readOnly, long spaceLimit);

	String mountFixedDir(String desiredLocation, String path, boolean readOnly, long spaceLimit);

	void unmount(String location);

	int getID();

	void queueEvent(String event);

	void queueEvent(String event, Object[] arguments);

	String getAttachmentSide();
}
