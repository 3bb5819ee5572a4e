-- Stands in for the backend's attendance data: daily attendance rows of staff (type '1') and
-- children (type '0'), the children's leave (childleave), the staff's leave (teacher_leave), the clock-in
-- cards (attendance_card, attendance_mode) and the per-class day / month views the app reads with
-- RetrieveBindList. Seed rows are made relative to today: every weekday from the first of the previous
-- month up to yesterday, plus today's rows.

-- recTime is the day; recDate its label (MM-dd); arrivedTime / leaveTime 'yyyy-MM-dd HH:mm:ss' or NULL
CREATE TABLE Attendance (id INT AUTO_INCREMENT PRIMARY KEY, OWNER VARCHAR(40) NOT NULL, type VARCHAR(4) NOT NULL,
  recTime DATE NOT NULL, recDate VARCHAR(10), arrivedTime VARCHAR(19), leaveTime VARCHAR(19));

CREATE TABLE childleave (id INT AUTO_INCREMENT PRIMARY KEY, child_id VARCHAR(40) NOT NULL, bgdate TIMESTAMP NOT NULL,
  enddate TIMESTAMP NOT NULL, daynum INT, cause VARCHAR(500), billdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

CREATE TABLE teacher_leave (id INT AUTO_INCREMENT PRIMARY KEY, emp_id VARCHAR(40) NOT NULL, billdate DATE NOT NULL,
  bgdate TIMESTAMP NOT NULL, enddate TIMESTAMP NOT NULL, daynum INT, cause VARCHAR(500));

-- attmode '0': arrive and leave cards; '1': also the second pair (affarrive, affleave)
CREATE TABLE attendance_mode (owner VARCHAR(40) PRIMARY KEY, attmode VARCHAR(4) NOT NULL);
CREATE TABLE attendance_card (id INT AUTO_INCREMENT PRIMARY KEY, owner VARCHAR(40) NOT NULL, card_date DATE NOT NULL,
  slot VARCHAR(10) NOT NULL, childname VARCHAR(50), image_name VARCHAR(200), checkin_time VARCHAR(8));

-- the class's head teacher (the month view's emp_name)
CREATE TABLE attendance_class_head (gc_id VARCHAR(40) PRIMARY KEY, emp_id VARCHAR(40) NOT NULL);
INSERT INTO attendance_class_head VALUES ('GC01', 'E002'), ('GC02', 'E001');

-- the school days: weekdays from the first of the previous month up to yesterday
CREATE TABLE attendance_seed_day AS SELECT d FROM (SELECT DATEADD('DAY', X - 1, DATEADD('MONTH', -1, DATE_TRUNC('MONTH', CURRENT_DATE))) AS d
  FROM SYSTEM_RANGE(1, 62)) WHERE d < CURRENT_DATE AND ISO_DAY_OF_WEEK(d) <= 5;

-- staff: E001 is away when the day of month % 9 = 4 and forgets to clock out when % 7 = 3; E002 every day
INSERT INTO Attendance (OWNER, type, recTime, recDate, arrivedTime, leaveTime)
  SELECT e.id, '1', d, FORMATDATETIME(d, 'MM-dd'), FORMATDATETIME(d, 'yyyy-MM-dd') || ' 07:5' || MOD(DAY_OF_MONTH(d), 10) || ':00',
    CASE WHEN e.id = 'E001' AND MOD(DAY_OF_MONTH(d), 7) = 3 THEN NULL ELSE FORMATDATETIME(d, 'yyyy-MM-dd') || ' 17:0' || MOD(DAY_OF_MONTH(d), 10) || ':00' END
  FROM attendance_seed_day, (VALUES ('E001'), ('E002')) e(id)
  WHERE NOT (e.id = 'E001' AND MOD(DAY_OF_MONTH(d), 9) = 4);
-- children: CH01 every day, CH02 away when the day of month % 5 = 0, CH03 when % 3 = 0
INSERT INTO Attendance (OWNER, type, recTime, recDate, arrivedTime, leaveTime)
  SELECT c.id, '0', d, FORMATDATETIME(d, 'MM-dd'), FORMATDATETIME(d, 'yyyy-MM-dd') || ' 08:1' || MOD(DAY_OF_MONTH(d), 10) || ':00',
    FORMATDATETIME(d, 'yyyy-MM-dd') || ' 16:3' || MOD(DAY_OF_MONTH(d), 10) || ':00'
  FROM attendance_seed_day, (VALUES ('CH01'), ('CH02'), ('CH03')) c(id)
  WHERE NOT (c.id = 'CH02' AND MOD(DAY_OF_MONTH(d), 5) = 0) AND NOT (c.id = 'CH03' AND MOD(DAY_OF_MONTH(d), 3) = 0);
DROP TABLE attendance_seed_day;

-- today: E001 and CH01 have arrived and not left; CH02 has not come; CH03 is on leave
INSERT INTO Attendance (OWNER, type, recTime, recDate, arrivedTime, leaveTime) VALUES
  ('E001', '1', CURRENT_DATE, FORMATDATETIME(CURRENT_DATE, 'MM-dd'), FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd') || ' 07:55:00', NULL),
  ('CH01', '0', CURRENT_DATE, FORMATDATETIME(CURRENT_DATE, 'MM-dd'), FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd') || ' 08:05:00', NULL);
INSERT INTO childleave (child_id, bgdate, enddate, daynum, cause) VALUES
  ('CH03', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '8' HOUR, CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '17' HOUR, 1, '感冒发烧');

-- staff leave: one in this month (E002, from the 2nd for two days), one in the previous month (E001, the 10th)
INSERT INTO teacher_leave (emp_id, billdate, bgdate, enddate, daynum, cause) VALUES
  ('E002', DATE_TRUNC('MONTH', CURRENT_DATE), CAST(DATEADD('DAY', 1, DATE_TRUNC('MONTH', CURRENT_DATE)) AS TIMESTAMP) + INTERVAL '8' HOUR,
    CAST(DATEADD('DAY', 2, DATE_TRUNC('MONTH', CURRENT_DATE)) AS TIMESTAMP) + INTERVAL '17' HOUR, 2, '家中有事'),
  ('E001', DATEADD('DAY', 8, DATEADD('MONTH', -1, DATE_TRUNC('MONTH', CURRENT_DATE))),
    CAST(DATEADD('DAY', 9, DATEADD('MONTH', -1, DATE_TRUNC('MONTH', CURRENT_DATE))) AS TIMESTAMP) + INTERVAL '8' HOUR,
    CAST(DATEADD('DAY', 9, DATEADD('MONTH', -1, DATE_TRUNC('MONTH', CURRENT_DATE))) AS TIMESTAMP) + INTERVAL '17' HOUR, 1, '病假');

-- today's clock-in cards: CH01 in mode '1' (four cards), E002 in mode '0' (arrive and leave)
INSERT INTO attendance_mode VALUES ('CH01', '1'), ('E002', '0');
INSERT INTO attendance_card (owner, card_date, slot, childname, image_name, checkin_time) VALUES
  ('CH01', CURRENT_DATE, 'arrive', '张小明', 'card/CH01-1.jpg', '08:05:12'),
  ('CH01', CURRENT_DATE, 'leave', '张小明', 'card/CH01-2.jpg', '11:30:40'),
  ('CH01', CURRENT_DATE, 'affarrive', '张小明', 'card/CH01-3.jpg', '13:58:03'),
  ('CH01', CURRENT_DATE, 'affleave', '张小明', 'card/CH01-4.jpg', '17:02:26'),
  ('E002', CURRENT_DATE, 'arrive', '李老师', 'card/E002-1.jpg', '07:50:31'),
  ('E002', CURRENT_DATE, 'leave', '李老师', 'card/E002-2.jpg', '17:05:09');

-- one day per class (cond "date" = 'yyyy-MM-dd'): expected children y_d, present s_d, rate cql (a fraction)
CREATE VIEW AttendanceClassMonth AS
  SELECT FORMATDATETIME(d.recTime, 'yyyy-MM-dd') AS "date", g.gc_id, g.gc_name, g.gc_orderno, COUNT(c.child_id) AS y_d, COUNT(a.id) AS s_d,
    CAST(ROUND(CAST(COUNT(a.id) AS DECIMAL(10, 4)) / COUNT(c.child_id), 2) AS DECIMAL(10, 2)) AS cql
  FROM (SELECT DISTINCT recTime FROM Attendance WHERE type = '0') d
    CROSS JOIN GradeClass g JOIN Child c ON c.gc_id = g.gc_id
    LEFT JOIN Attendance a ON a.OWNER = c.child_id AND a.type = '0' AND a.recTime = d.recTime AND a.arrivedTime IS NOT NULL
  GROUP BY d.recTime, g.gc_id, g.gc_name, g.gc_orderno;

-- one month per class (cond ym = 'yyyyMM'): head teacher emp_name, expected child-days yd, present sd, rate cql as shown
CREATE VIEW GradeAttendanceMonth AS
  SELECT FORMATDATETIME(d.recTime, 'yyyyMM') AS ym, g.gc_id, g.gc_name, e.emp_name, COUNT(c.child_id) AS yd, COUNT(a.id) AS sd,
    CAST(CAST(ROUND(100.0 * COUNT(a.id) / COUNT(c.child_id), 1) AS DECIMAL(10, 1)) AS VARCHAR) || '%' AS cql
  FROM (SELECT DISTINCT recTime FROM Attendance WHERE type = '0') d
    CROSS JOIN GradeClass g JOIN Child c ON c.gc_id = g.gc_id
    LEFT JOIN attendance_class_head h ON h.gc_id = g.gc_id LEFT JOIN Employee e ON e.emp_id = h.emp_id
    LEFT JOIN Attendance a ON a.OWNER = c.child_id AND a.type = '0' AND a.recTime = d.recTime AND a.arrivedTime IS NOT NULL
  GROUP BY FORMATDATETIME(d.recTime, 'yyyyMM'), g.gc_id, g.gc_name, e.emp_name;
