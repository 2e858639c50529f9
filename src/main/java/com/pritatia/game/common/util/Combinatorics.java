/*
 * Enumerates every way to choose m of the indices 0 to n-1, as ascending int arrays in
 * lexicographic order, for use in a for-each loop. The constructor swaps the arguments so the
 * smaller one is m, and an m of 0 yields nothing.
 */
package com.pritatia.game.common.util;

import java.util.Iterator;

public class Combinatorics implements Iterable<int[]>{

	private int n;
	private int m;
	
	public Combinatorics(int n,int m){
		if(n < m){
			this.m = n;
			this.n = m;
		}else{
			this.m = m;
			this.n = n;
		}
	}
	
	 @Override 
	public Iterator<int[]> iterator() { 
		return new CombinatoricsIterator();
	}

	
	private class CombinatoricsIterator implements Iterator<int[]>{
        private int[] e;  
        private boolean hasNext;  
        private int i;  
        
        private CombinatoricsIterator(){
            hasNext = m > 0;  
            i = m - 1;  
            if(m > 0){
                e = new int[m];  
                for(int ii = 0; ii < m; ii++){  
                    e[ii] = ii;  
                }  
                // e starts one step before [0, 1, ..., m-1], so the first next() yields that
                // array.
                e[m-1]--;  
            }
		}
        
		@Override
		public boolean hasNext() {
			return hasNext;
		}

        /**
         * For n 4 and m 2 it yields [0,1], [0,2], [0,3], [1,2], [1,3], [2,3], and hasNext turns
         * false once e[0] reaches n-m. The same array is returned each time, so callers must copy
         * any result they keep, and must not call next after hasNext is false.
         */
        @Override   
        public int[] next(){   
            while (e[i] >= n-1) {i--;}  
            e[i]++;  
            if(i == m-1){  
                hasNext = e[0] != (n - m);  
                return e;  
            }else{  
                i++;  
                e[i] = e[i-1];  
                return next();  
            }
            
        }
        
        @Override
        public void remove(){
        	throw new UnsupportedOperationException();  
        }
	}


	
}
