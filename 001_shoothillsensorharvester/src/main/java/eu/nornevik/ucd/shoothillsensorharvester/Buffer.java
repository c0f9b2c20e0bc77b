package eu.nornevik.ucd.shoothillsensorharvester;

/*
 * This class implements thread safe FIFO buffer
 */
public class Buffer {

	/*
	 * Entry for the buffer
	 */
	private class Entry{
		String query;
		Entry next;
		
		
		/*
		 * Constructor for the entry 
		 */
		public Entry(String query) {
			this.query = query;
			this.next = null;
		}
	}
	
	Entry head=null;
	Entry tail=null;
	
	/*
	 * Thread locked insert of queries
	 */
	public synchronized void insert(String q){
		Entry e=new Entry(q);
		if(head!=null){
			tail.next=e;
			tail=e;
		}
		else{
			head=e;
			tail=head;
			this.notify();
		}
		
	}
	
	/*
	 * Returns true if the buffer is empty
	 */
	public synchronized boolean isEmpty(){
		if(head==null)
			return true;
		return false;
	}
	
	/*
	 * Extracts the head of the buffer. Blocks when buffer empty. 
	 */
	public synchronized String extract(){
		try {
			while(head==null)
				wait();
			String q=head.query;
			head=head.next;
			return q;
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
