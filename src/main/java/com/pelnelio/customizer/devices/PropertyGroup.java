/*
 * Composite property whose state comes from the children a subclass returns. A status flag is true
 * as soon as any child has it set. program() and reset() pass through to every child in array
 * order.
 */
package com.pelnelio.customizer.devices;

public abstract class PropertyGroup extends Property {
	public PropertyGroup(Device device, String name) {
		super(device, null, name, null);
	}

	public abstract Property[] getChildren();

	@Override
	public boolean isChanged() {
		for (Property prop : getChildren()) {
			if (prop.isChanged()) return true;
		}
		
		return false;
	}
	
	@Override
	public boolean isError() {
		for (Property prop : getChildren()) {
			if (prop.isError()) return true;
		}
		
		return false;
	}

	@Override
	public boolean isWritten() {
		for (Property prop : getChildren()) {
			if (prop.isWritten()) return true;
		}
		
		return false;
	}

	@Override
	public void program() {
		for (Property prop : getChildren()) {
			prop.program();
		}
	}

	@Override
	public void reset() {
		for (Property prop : getChildren()) {
			prop.reset();
		}
	}
	
	@Override
	public void visit(IDeviceVisitor visitor) {
		// The visitor sees the group as a property first, then enter(), then each child
		// recursively, then leave().
		super.visit(visitor);
		visitor.enter(this);

		for (Property prop : getChildren()) {
			prop.visit(visitor);
		}
		
		visitor.leave(this);
	}
}
