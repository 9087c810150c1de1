-- Schema and seed data of the stand-in agent service (H2, MSSQLServer mode).
-- One demo company with a demo agent (demo@agent.example / demo123, company SA01) and a
-- second agent whose rows must never show for the first. Dates marked "this month" follow
-- the server's clock, so the calendar and the month-to-date figures always have data.

CREATE TABLE COMPANY (company_id VARCHAR(20) PRIMARY KEY, name VARCHAR(100));
CREATE TABLE AGENT (agent_id VARCHAR(20) PRIMARY KEY, company_id VARCHAR(20), ag_name VARCHAR(100),
  ag_email VARCHAR(100), ag_password VARCHAR_CASESENSITIVE(100), ag_profilepic VARCHAR(200));
CREATE TABLE TOKEN (token VARCHAR(64) PRIMARY KEY, agent_id VARCHAR(20));
CREATE TABLE VIEW_PolicyMasterFullWPosition (policy_id VARCHAR(20) PRIMARY KEY, agent_id VARCHAR(20),
  po_no VARCHAR(20), po_prop_no VARCHAR(20), po_sub_date TIMESTAMP, po_status VARCHAR(20),
  po_life_insured VARCHAR(100), po_owner VARCHAR(100), plan_id VARCHAR(20), plan_code VARCHAR(20),
  pl_name VARCHAR(100), po_mode VARCHAR(20), po_method VARCHAR(20), premium DECIMAL(12,2),
  annual DECIMAL(12,2), sumassured DECIMAL(14,2), dateCreated TIMESTAMP, remark VARCHAR(200));
CREATE TABLE POLICY_Document (doc_id INT PRIMARY KEY, policy_id VARCHAR(20), Name VARCHAR(100));
CREATE TABLE POST_Posting (post_id INT PRIMARY KEY, idCategory INT, mainheader VARCHAR(200),
  subheader VARCHAR(200), maincontent VARCHAR(2000), urllink VARCHAR(200), image01 VARCHAR(200),
  dateDisplay TIMESTAMP, dateCreated TIMESTAMP);
CREATE TABLE ACTIVITY_Setting (company_id VARCHAR(20), col_no INT, name VARCHAR(100), benchmark INT,
  PRIMARY KEY (company_id, col_no));
CREATE TABLE SAT_Activity (sat_id INT IDENTITY PRIMARY KEY, agent_id VARCHAR(20), dateActivity DATE,
  dateCreated TIMESTAMP, column01 INT DEFAULT 0, column02 INT DEFAULT 0, column03 INT DEFAULT 0, column04 INT DEFAULT 0, column05 INT DEFAULT 0,
  column06 INT DEFAULT 0, column07 INT DEFAULT 0, column08 INT DEFAULT 0, column09 INT DEFAULT 0, column10 INT DEFAULT 0, column11 INT DEFAULT 0, column12 INT DEFAULT 0,
  column13 INT DEFAULT 0, column14 INT DEFAULT 0, column15 INT DEFAULT 0);
CREATE TABLE CALENDAR_Event (UniqueID VARCHAR(40) PRIMARY KEY, agent_id VARCHAR(20), Type INT,
  StartDate TIMESTAMP, EndDate TIMESTAMP, AllDay BOOLEAN, Subject VARCHAR(200), Location VARCHAR(200),
  Status INT, Label VARCHAR(50), ReminderInfo VARCHAR(200), Description VARCHAR(1000));
CREATE TABLE PUSH_Registration (reg_id INT IDENTITY PRIMARY KEY, clientid VARCHAR(20),
  devicetoken VARCHAR(200), deviceuid VARCHAR(100), devicename VARCHAR(100), devicemodel VARCHAR(100),
  deviceversion VARCHAR(20), appname VARCHAR(100), appversion VARCHAR(20), companyid VARCHAR(20),
  dateCreated TIMESTAMP);

INSERT INTO COMPANY VALUES ('SA01', 'Demo Assurance');
INSERT INTO AGENT VALUES
  ('AG001', 'SA01', 'Demo Agent', 'demo@agent.example', 'demo123', 'https://www.service.example/photos/AG001.png'),
  ('AG002', 'SA01', 'Other Agent', 'other@agent.example', 'other123', 'https://www.service.example/photos/AG002.png');

-- 18 dated policies of the demo agent (one a month from January 2025), two of this month, and
-- three of the other agent.
INSERT INTO VIEW_PolicyMasterFullWPosition
SELECT 'P' || LPAD(X, 4, '0'), 'AG001', 'PO' || LPAD(X, 6, '0'), 'PR' || LPAD(X, 6, '0'),
  DATEADD(MONTH, X - 1, TIMESTAMP '2025-01-05 10:00:00'), CASE WHEN MOD(X, 3) = 0 THEN 'Pending' ELSE 'Inforce' END,
  CASE MOD(X, 4) WHEN 0 THEN 'Tan Ah Kow ' || X WHEN 1 THEN 'Lim Mei Ling ' || X WHEN 2 THEN 'Wong Siew Mun ' || X ELSE 'Raj Kumar ' || X END,
  'Owner ' || X, CASE WHEN MOD(X, 2) = 0 THEN 'PL20' ELSE 'PL10' END, CASE WHEN MOD(X, 2) = 0 THEN 'LIFE20' ELSE 'EDU10' END,
  CASE WHEN MOD(X, 2) = 0 THEN 'Life Plan 20' ELSE 'Education Plan 10' END, 'Monthly', 'GIRO',
  1000 + X * 100 + 34.5, (1000 + X * 100 + 34.5) * 12, 100000 + X * 1000,
  DATEADD(MONTH, X - 1, TIMESTAMP '2025-01-20 00:00:00'), 'Remark ' || X
FROM SYSTEM_RANGE(1, 18);
INSERT INTO VIEW_PolicyMasterFullWPosition VALUES
  ('P0019', 'AG001', 'PO000019', 'PR000019', DATEADD(HOUR, 9, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)), 'Inforce',
   'Lee Chong Wei', 'Lee Chong Wei', 'PL10', 'EDU10', 'Education Plan 10', 'Monthly', 'GIRO', 250.00, 3000.00, 50000, CURRENT_TIMESTAMP, ''),
  ('P0020', 'AG001', 'PO000020', 'PR000020', DATEADD(HOUR, 11, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)), 'Pending',
   'Siti Aminah', 'Ahmad Zaki', 'PL20', 'LIFE20', 'Life Plan 20', 'Yearly', 'Cheque', 4800.00, 4800.00, 200000, CURRENT_TIMESTAMP, 'New case'),
  ('P9001', 'AG002', 'PO900001', 'PR900001', TIMESTAMP '2025-03-06 10:00:00', 'Inforce',
   'Lim Mei Ling Other', 'Other Owner', 'PL10', 'EDU10', 'Education Plan 10', 'Monthly', 'GIRO', 999.00, 11988.00, 90000, TIMESTAMP '2025-03-20 00:00:00', ''),
  ('P9002', 'AG002', 'PO900002', 'PR900002', TIMESTAMP '2025-03-05 09:00:00', 'Inforce',
   'Other Insured', 'Other Owner', 'PL20', 'LIFE20', 'Life Plan 20', 'Monthly', 'GIRO', 500.00, 6000.00, 80000, TIMESTAMP '2025-03-20 00:00:00', ''),
  ('P9003', 'AG002', 'PO900003', 'PR900003', DATEADD(HOUR, 10, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)), 'Inforce',
   'Other Insured', 'Other Owner', 'PL20', 'LIFE20', 'Life Plan 20', 'Monthly', 'GIRO', 7777.00, 93324.00, 80000, CURRENT_TIMESTAMP, '');

INSERT INTO POLICY_Document VALUES
  (1, 'P0001', 'Policy Contract P0001'), (2, 'P0001', 'Proposal Form P0001'), (3, 'P0002', 'Policy Contract P0002');

-- 18 announcements (21), 4 memos (22) and 17 videos (11); later ids are newer.
INSERT INTO POST_Posting SELECT X, 21, 'Announcement ' || X, 'Sub ' || X,
  '<p>Announcement <b>' || X || '</b> body</p>', '', '', DATEADD(DAY, X, TIMESTAMP '2026-01-01 09:00:00'),
  DATEADD(DAY, X, TIMESTAMP '2026-01-01 08:00:00') FROM SYSTEM_RANGE(1, 18);
INSERT INTO POST_Posting SELECT 100 + X, 22, 'Memo ' || X, 'Sub ' || X,
  '<p>Memo ' || X || ' body</p>', '', '', DATEADD(DAY, X, TIMESTAMP '2026-02-01 09:00:00'),
  DATEADD(DAY, X, TIMESTAMP '2026-02-01 08:00:00') FROM SYSTEM_RANGE(1, 4);
INSERT INTO POST_Posting SELECT 200 + X, 11, 'Video ' || X, 'Sub ' || X, '',
  'https://www.youtube.com/watch?v=vid' || (200 + X) || '&feature=share', '', DATEADD(DAY, X, TIMESTAMP '2026-03-01 09:00:00'),
  DATEADD(DAY, X, TIMESTAMP '2026-03-01 08:00:00') FROM SYSTEM_RANGE(1, 17);

INSERT INTO ACTIVITY_Setting VALUES
  ('SA01', 1, 'Calls', 20), ('SA01', 2, 'Appointments', 5), ('SA01', 3, 'Fact Finds', 3),
  ('SA01', 4, 'Presentations', 3), ('SA01', 5, 'Closings', 1), ('SA01', 6, 'Referrals', 4),
  ('SA01', 7, 'Follow Ups', 6), ('SA01', 8, 'Cases Submitted', 1), ('SA01', 9, 'Cases Issued', 1),
  ('SA01', 10, 'Recruit Calls', 5), ('SA01', 11, 'Recruit Interviews', 1), ('SA01', 12, 'Servicing', 4),
  ('SA01', 13, 'Seminars', 1), ('SA01', 14, 'Road Shows', 1), ('SA01', 15, 'Training Hours', 2);

-- The demo agent's days: 1 to 20 November 2026; the other agent's: 8 to 14 November 2026.
INSERT INTO SAT_Activity (agent_id, dateActivity, dateCreated, column01, column02, column03, column04,
  column05, column06, column07, column08, column09, column10, column11, column12, column13, column14, column15)
SELECT 'AG001', DATEADD(DAY, X - 1, DATE '2026-11-01'), DATEADD(DAY, X - 1, TIMESTAMP '2026-11-01 20:00:00'),
  10 + MOD(X, 7), MOD(X, 5) + 1, MOD(X, 3), MOD(X, 4), MOD(X, 2), MOD(X, 6), MOD(X, 5), MOD(X, 2), MOD(X + 1, 2),
  MOD(X, 4) + 2, MOD(X, 2), MOD(X, 3) + 1, MOD(X, 2), MOD(X + 1, 3), MOD(X, 3) + 1
FROM SYSTEM_RANGE(1, 20);
INSERT INTO SAT_Activity (agent_id, dateActivity, dateCreated, column01, column02, column03, column04,
  column05, column06, column07, column08, column09, column10, column11, column12, column13, column14, column15)
SELECT 'AG002', DATEADD(DAY, X - 1, DATE '2026-11-08'), DATEADD(DAY, X - 1, TIMESTAMP '2026-11-08 20:00:00'),
  500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500
FROM SYSTEM_RANGE(1, 7);

-- Events of this month: a one-hour meeting on the 3rd, a conference from the 10th 09:00 to the
-- 12th 10:00, an all-day launch on the 20th; and one of the other agent on the 10th.
INSERT INTO CALENDAR_Event VALUES
  ('E001', 'AG001', 0, DATEADD(HOUR, 58, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)),
   DATEADD(HOUR, 59, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)), FALSE, 'Team meeting', 'Branch office',
   0, NULL, '15 minutes', 'Monthly team meeting'),
  ('E002', 'AG001', 1, DATEADD(HOUR, 225, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)),
   DATEADD(HOUR, 274, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)), FALSE, 'Sales conference', 'Convention centre',
   0, 'Important', '1 day', 'Annual sales conference'),
  ('E003', 'AG001', 0, DATEADD(DAY, 19, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)),
   DATEADD(DAY, 20, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)), TRUE, 'Product launch', NULL,
   0, NULL, NULL, NULL),
  ('E901', 'AG002', 0, DATEADD(HOUR, 228, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)),
   DATEADD(HOUR, 229, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)), FALSE, 'Other agent event', 'Elsewhere',
   0, NULL, NULL, 'Not for the demo agent');
