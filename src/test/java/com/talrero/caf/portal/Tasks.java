package com.talrero.caf.portal;

import com.talrero.caf.faces.data.task.impl.TaskContentProvider;
import com.talrero.caf.faces.data.task.impl.TaskData;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.system.PortalSystem;
import java.util.Date;

/** An order task type of the tests, queued on the portal stand-in. */
final class Tasks {
	private Tasks() {
	}

	/**
	 * The bean properties customer and amount are what queries address as taskData.customer and
	 * taskData.amount.
	 */
	public static class Order extends TaskData {
		private static final long serialVersionUID = 1L;
		private String customer;
		private int amount;

		public String getCustomer() {
			return customer;
		}

		public void setCustomer(String customer) {
			this.customer = customer;
		}

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}
	}

	public static class OrderTask extends TaskContentProvider {
		private static final long serialVersionUID = 1L;

		@Override
		protected com.talrero.portal.service.task.ITaskData newTaskData() {
			return new Order();
		}

		Order order() {
			return (Order) getValue("taskData");
		}
	}

	/** Makes the user the portal's current user. */
	static void as(String user) throws Exception {
		// Called for its side effect, before the component provider is looked up.
		PortalSystem.getPortalSystem();
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		cp.setCurrentContext(cp.acquireContext(user));
	}

	/** Queues an approval task (assigned to the approvers group) as bob; then alice is the current user. */
	static String queue(String name, String customer, int amount) throws Exception {
		return queue(name, customer, amount, null);
	}

	/** As above, with the creation date the task is queued with. */
	static String queue(String name, String customer, int amount, Date created) throws Exception {
		// Queued as bob; the switch back to alice afterwards means callers always continue as
		// alice.
		as("bob");
		OrderTask t = new OrderTask();
		t.setTaskTypeID("TaskType.Approval");
		// Refreshing after the type is set creates the task info and task data that the next lines
		// fill in.
		t.refresh();
		t.getTaskInfo().setName(name);
		t.getTaskInfo().setCreatedDate(created);
		t.order().setCustomer(customer);
		t.order().setAmount(amount);
		t.queueNewTask();
		as("alice");
		return t.getTaskID();
	}

	/** The task client of a task. */
	static OrderTask open(String id) {
		// Only the ID is set; nothing is loaded here.
		OrderTask t = new OrderTask();
		t.setTaskID(id);
		return t;
	}
}
