/* Stand-in for the integration server's IData factory: an IData kept as an ordered list of pairs. */
package com.wm.data;

import java.util.ArrayList;
import java.util.List;

public class IDataFactory
{
	public static IData create()
	{
		return new Data();
	}

	static class Data implements IData
	{
		private final List<Object[]> m_pairs = new ArrayList<Object[]>();

		@Override
		public IDataCursor getCursor()
		{
			return new IDataCursor() {
				private int m_index = -1;

				@Override
				public boolean next()
				{
					if (m_index + 1 < m_pairs.size()) {
						m_index++;
						return true;
					}
					return false;
				}

				@Override
				public String getKey()
				{
					return (String) m_pairs.get(m_index)[0];
				}

				@Override
				public Object getValue()
				{
					return m_pairs.get(m_index)[1];
				}

				@Override
				public void insertAfter(String key, Object value)
				{
					m_pairs.add(++m_index, new Object[] {key, value});
				}

				@Override
				public void destroy()
				{
					m_index = m_pairs.size();
				}
			};
		}
	}
}
